/*
 * Shows a driver's virtual account history for a day, week or month range, chosen with three
 * buttons. Each search shows the progress bar and disables the buttons, then writes a JSON request
 * on a worker thread through the app-wide socket. Replies reach onReceive on the socket's thread,
 * are parsed on another worker thread and posted to mHandler, whose callback replaces the list and
 * re-enables the buttons on the main thread. The socket listener and the notification's pending
 * activity are set in onCreate and undone in onDestroy.
 */
package com.miroro.tmobile.aboutme;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.VirtualAccountData;
import com.miroro.tmobile.Messages.VirtualAccountHistoryRequest;
import com.miroro.tmobile.Messages.VirtualAccountHistoryResponse;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseActivity;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.nio.channels.Selector;
import java.util.ArrayList;

public class VirtualAccountHistoryActivity extends BaseActivity implements
		SocketListener {
	
	/**
	 * These values are sent as the second argument of VirtualAccountHistoryRequest, and each
	 * search button maps to one of them.
	 */
	private static final int SEARCH_TYPE_DAY = 0;
	private static final int SEARCH_TYPE_WEEK = 1;
	private static final int SEARCH_TYPE_MONTH = 2;
	
	private final String tag = "VirtualAccountHistoryActivity";
	
	private ListView mListView;
	private TMobile mGlobalContext;
	private TmobileSocket mSocket;
	private ArrayList<VirtualAccountData> mAccountDatas;
	private VirtualAccountDataAdapter mDataAdapter;
	private ProgressBar mProgressBar;
	private Button mBtnSearchDay;
	private Button mBtnSearchWeek;
	private Button mBtnSearchMonth;
	private TMobileNotification mNotification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This replaces the process-wide default handler, so it also covers the worker threads
		// this activity starts.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		setContentView(R.layout.activity_virtual_account_history);
		
		mGlobalContext = (TMobile) getApplicationContext();
		mSocket = mGlobalContext.getTmobileSocket();
		// The socket is shared, so every incoming message reaches onReceive; that is why onReceive
		// filters by type. This call is paired with the unregister in onDestroy.
		mSocket.registerSocketListener(this);
		
		mNotification = ((TMobile) getApplication()).getTMobileNotification();
		// This is paired with restorePendingActivity in onDestroy.
		mNotification.setPendingActivity(this);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The adapter is built on this same list, so the handler changes it in place and never
		// replaces it.
		mAccountDatas = new ArrayList<VirtualAccountData>();
		mDataAdapter = new VirtualAccountDataAdapter(this,
				R.layout.item_list_virtual_account_history, mAccountDatas);

		mListView = (ListView) findViewById(R.id.account_list);
		mListView.setEmptyView(findViewById(R.id.account_empty_list));
		mListView.setAdapter(mDataAdapter);
		
		mBtnSearchDay = (Button) findViewById(R.id.btn_search_day);
		mBtnSearchDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestAccountHistory(SEARCH_TYPE_DAY);
			}
		});
		mBtnSearchWeek = (Button) findViewById(R.id.btn_search_week);
		mBtnSearchWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestAccountHistory(SEARCH_TYPE_WEEK);
			}
		});
		mBtnSearchMonth = (Button) findViewById(R.id.btn_search_month);
		mBtnSearchMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestAccountHistory(SEARCH_TYPE_MONTH);
			}
		});
		
		mProgressBar = (ProgressBar) findViewById(R.id.progress_virtual_account_history);

		// The first load always uses the day range.
		requestAccountHistory(SEARCH_TYPE_DAY);
		
	}
	
	@Override
	protected void onDestroy() {
		mSocket.unregisterSocketListener(this);
		mNotification.restorePendingActivity();
		super.onDestroy();
	}

	private void setButtonEnable(boolean bEnable) {
		mBtnSearchDay.setEnabled(bEnable);
		mBtnSearchWeek.setEnabled(bEnable);
		mBtnSearchMonth.setEnabled(bEnable);
	}

	/**
	 * The view changes run on the calling thread, which is the main thread for every caller here,
	 * while the socket write runs on a new thread. Only a history response re-enables the buttons,
	 * so they stay disabled until one arrives.
	 */
	private void requestAccountHistory(final int nType) {
		mProgressBar.setVisibility(View.VISIBLE);
		setButtonEnable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson gson = mGlobalContext.getGson();

				VirtualAccountHistoryRequest item = new VirtualAccountHistoryRequest(mGlobalContext.mDriverCode, nType);
				ProtocolMessage message = new ProtocolMessage(gson.toJson(item));

				mSocket.write(message.toBytes());
			}
		}).start();
	}
	
	@Override
	public void onReceive(AbstractSocket socket, final ProtocolMessage message) {
		// The JSON is parsed twice: first as AbstractMessage to read the type, then as the full
		// response class. Messages of any other type are dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson gson = mGlobalContext.getGson();

				String strJson = message.toString();

				AbstractMessage protocol = gson.fromJson(strJson,
						AbstractMessage.class);
				// 5382: virtual account history response
				if (protocol.getType() == CommonMessageField.Type.VIRTUAL_ACCOUNT_HISTORY_RESPONSE) {
					VirtualAccountHistoryResponse item = gson.fromJson(strJson,
							VirtualAccountHistoryResponse.class);
					// The message's what is the response type and its obj is the parsed response,
					// so handleMessage can switch on what and cast obj.
					Message msg = Message.obtain(mHandler, protocol.getType(),
							item);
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
		// Only a Throwable whose message is exactly "reconnected" is acted on. The request goes
		// through the handler because requestAccountHistory touches views, which must happen on
		// the main thread.
		if (e != null && "reconnected".equals(e.getMessage())) {
			// 26: socket reconnected, request the list again
			mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
		}
	}

	/**
	 * Handler(Callback) binds to the looper of the constructing thread, and activities are
	 * constructed on the main thread, so the callback runs there.
	 */
	private Handler mHandler = new Handler(new ReceiveHandlerCallback());

	private class ReceiveHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CommonMessageField.Type.VIRTUAL_ACCOUNT_HISTORY_RESPONSE:
				VirtualAccountHistoryResponse history = (VirtualAccountHistoryResponse) msg.obj;
				// The backing list is cleared and refilled directly, and one notifyDataSetChanged
				// then redraws the list once.
				mDataAdapter.setNotifyOnChange(false);
				mAccountDatas.clear();
				// The list is filled only when getSuccessYN() returns 1. Otherwise it stays empty,
				// so the empty view shows under the server's toast message. Both paths hide the
				// progress bar and re-enable the buttons.
				if (history.getSuccessYN() == 1) {
					mAccountDatas.addAll(history.getDriverVirtualAccountList());
				} else {
					Toast.makeText(getApplicationContext(), history.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
				}
				mDataAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.GONE);
				setButtonEnable(true);
				break;
				
			case CommonMessageField.Type.RECONNECTED_COMPLETE:
				// A reconnect always reloads the day range, whichever range was shown before.
				requestAccountHistory(SEARCH_TYPE_DAY);
				break;

			default:
				break;
			}
			return true;
		}
	}
}
