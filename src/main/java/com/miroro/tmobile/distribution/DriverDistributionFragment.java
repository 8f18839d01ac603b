/*
 * Fragment that shows a driver distribution list and keeps polling the server for it. onResume
 * queues an AUTO_REFRESH message on mHandler, and handling it writes a request on a worker thread.
 * The reply arrives through onReceive, is parsed off the main thread and posted back to mHandler,
 * which replaces the list and queues the next AUTO_REFRESH after 20 s. onPause removes the queued
 * refresh, and onDestroyView unregisters the socket listener.
 */
package com.miroro.tmobile.distribution;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.MainActivity;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.DriverDistributionData;
import com.miroro.tmobile.Messages.DriverDistributionRequest;
import com.miroro.tmobile.Messages.DriverDistributionResponse;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseFragment;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Comparator;

public class DriverDistributionFragment extends BaseFragment implements SocketListener {
	private final String tag = "DriverDistributionFragment";
	/**
	 * This is captured in onAttach and used as the Context. The AUTO_REFRESH case casts it to
	 * MainActivity, so the host must be one.
	 */
	private Activity mainActivity;
	private ListView mListView;
	private DriverDistributionDataAdapter mDataAdapter;
	private ArrayList<DriverDistributionData> mDistributionDatas;
	
	private TMobile mGlobalContext;
	private TmobileSocket mSocket;
	
	/**
	 * This is the delay in milliseconds before the next AUTO_REFRESH. It is 0 after onCreateView,
	 * so the first refresh fires at once, and becomes 20000 after any response. A resume after a
	 * pause therefore waits 20 s.
	 */
	private int mInterval = 0;
	
	private SeqCompare mCompare = new SeqCompare();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mainActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getAttachActivity()));
		mGlobalContext = (TMobile) mainActivity.getApplicationContext();
		mSocket = mGlobalContext.getTmobileSocket();
		// The socket is shared, so this listener gets every message until onDestroyView
		// unregisters it.
		mSocket.registerSocketListener(this);
		
		mDistributionDatas = new ArrayList<DriverDistributionData>();
		mDataAdapter = new DriverDistributionDataAdapter(mainActivity,
				R.layout.item_list_driverdistribution, mDistributionDatas);
		
		mInterval = 0;

		View rootView = inflater.inflate(R.layout.fragment_driver_distribution, container, false);
		mListView = (ListView) rootView.findViewById(R.id.list_driver_distribution);
		mListView.setEmptyView(rootView.findViewById(R.id.txt_driver_distribution_empty));
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is attached here, after onCreateView has found the list view.
		mListView.setAdapter(mDataAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// isVisible is true only when the fragment is added, not hidden, and its view is attached
		// to a window.
		if (isVisible()) {
			requestAutoRefreshDistributionList();
		}
	}

	// AUTO_REFRESH: delayed refresh request for the distribution list
	public void requestAutoRefreshDistributionList() {
		// Removing the pending AUTO_REFRESH first keeps at most one refresh queued, so repeated calls never
		// stack timers.
		mHandler.removeMessages(CommonMessageField.Type.AUTO_REFRESH);
		// For example, mInterval 0 posts at once, while 20000 posts 20 s later.
		mHandler.sendEmptyMessageDelayed(CommonMessageField.Type.AUTO_REFRESH, mInterval);
	}

	/**
	 * The request carries the driver code, and the socket write runs off the main thread.
	 */
	private void requestDriverDistributionList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson gson = mGlobalContext.getGson();

				DriverDistributionRequest req = new DriverDistributionRequest(
						mGlobalContext.mDriverCode);
				ProtocolMessage msg = new ProtocolMessage(gson.toJson(req));

				mSocket.write(msg.toBytes());
			}
		}).start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// This stops the loop. However, a response that arrives after the pause still queues a new
		// AUTO_REFRESH, and the visibility check in the handler then decides whether a request
		// goes out.
		mHandler.removeMessages(CommonMessageField.Type.AUTO_REFRESH);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		mSocket.unregisterSocketListener(this);
		
		// The backing list is emptied. onCreateView builds a fresh list and adapter anyway.
		mDistributionDatas.clear();
		super.onDestroyView();
	}

	@Override
	public void onReceive(AbstractSocket socket, final ProtocolMessage message) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson gson = mGlobalContext.getGson();

				String strJson = message.toString();

				// The first parse only reads the type. Messages other than the distribution
				// response are ignored.
				AbstractMessage protocol = gson.fromJson(strJson, AbstractMessage.class);
				// 5352: driver distribution response
				if (protocol.getType() == CommonMessageField.Type.DRIVER_DISTRIBUTION_RESPONSE) {
					DriverDistributionResponse item = gson.fromJson(strJson, DriverDistributionResponse.class);
					Message msg = Message.obtain(mHandler, protocol.getType(), item);
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onConnect(AbstractSocket socket) {

	}

	@Override
	public void onClose(AbstractSocket socket) {

	}

	@Override
	public int onSelect(AbstractSocket socket, Selector selector) {
		return 0;
	}

	@Override
	public void onThrow(AbstractSocket socket, Throwable e) {

	}

	private class SeqCompare implements Comparator<DriverDistributionData> {
		@Override
		public int compare(DriverDistributionData lhs, DriverDistributionData rhs) {
			// The comparator sorts by getSortSeq in ascending order using comparisons rather than
			// subtraction. For example, 3 vs 5 gives -1 and 5 vs 5 gives 0.
			return lhs.getSortSeq() < rhs.getSortSeq() ? -1 : lhs.getSortSeq() > rhs.getSortSeq() ? 1 : 0;
		}
	}

	/**
	 * The handler binds to the constructing thread's looper, the main thread, so the callback may
	 * touch views.
	 */
	private Handler mHandler = new Handler(new ReceiveHandlerCallback());

	private class ReceiveHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CommonMessageField.Type.DRIVER_DISTRIBUTION_RESPONSE:
				DriverDistributionResponse item = (DriverDistributionResponse) msg.obj;
				
				mDataAdapter.setNotifyOnChange(false);
				mDistributionDatas.clear();

				ArrayList<DriverDistributionData> datas = item.getDriverDistributionList();
				// A null or empty list leaves the list empty, so the empty-view text shows.
				if (datas != null && datas.size() > 0) {
					mDistributionDatas.addAll(datas);
				}
				mDataAdapter.notifyDataSetChanged();
				// Each response schedules the next request 20 s later. This forms the loop
				// response → AUTO_REFRESH → request → response.
				mInterval = 20000;
				requestAutoRefreshDistributionList();
				break;
				
			case CommonMessageField.Type.AUTO_REFRESH:
				// A request is sent when the fragment is visible, or when the host's ViewPager
				// current index is 1.
				if (isVisible() || ((MainActivity) mainActivity).mViewPager.getCurrentItem() == 1) {
					requestDriverDistributionList();
				}
				break;

			default:
				break;
			}
			return true;
		}
	}

}
