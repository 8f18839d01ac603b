/*
 * Shows one category of notices in an expandable list and loads each notice's details only when
 * its group is opened. Requests go out over the application-wide socket as Gson JSON, each written
 * from its own short-lived background thread. Replies come back through onReceive, are parsed on
 * another background thread and posted to mHandler. On the UI thread, its callback updates
 * mNoticeDatas and mDetailNoticeMap, the same instances NoticeDataAdapter reads, and then notifies
 * the adapter. The list is requested on every onStart and again after the socket reports a
 * reconnect.
 */
package com.miroro.tmobile.notice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.DetailsNoticeRequest;
import com.miroro.tmobile.Messages.DetailsNoticeResponse;
import com.miroro.tmobile.Messages.NoticeData;
import com.miroro.tmobile.Messages.NoticeReponse;
import com.miroro.tmobile.Messages.NoticeRequest;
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
import java.util.Hashtable;

public class MemberNoticeActivity extends BaseActivity implements SocketListener {

	private final String tag = "NoticeActivity";
	/**
	 * Category sent in every list request; list responses whose category differs are ignored by
	 * the handler.
	 */
	private final int CATEGORY_INDEX = 101;

	private TMobile mGlobalContext;
	private TmobileSocket mSocket;

	private ExpandableListView mExpandableListView;
	private ProgressBar mProgressBar;
	private View mEmptyView;
	private ArrayList<NoticeData> mNoticeDatas;
	/**
	 * Detail cache keyed by notice code, holding one entry per listed notice; a blank
	 * DetailsNoticeResponse stands in until the server's reply overwrites it.
	 */
	private Hashtable<Long, DetailsNoticeResponse> mDetailNoticeMap;
	private NoticeDataAdapter mDataAdapter;
	private TMobileNotification mNotification;

	/**
	 * Runs on the thread that owns mHandler, so every change to the shared list, the map and the
	 * views happens in one place and stays in step with the adapter.
	 */
	private class ReceiveHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			// socket reconnected
			case CommonMessageField.Type.RECONNECTED_COMPLETE:
				requestNotices();
				break;
			// notice list response
			case CommonMessageField.Type.NOTICE_RESPONSE: {
				NoticeReponse response = (NoticeReponse) msg.obj;
				// Category 별로 구분하여 Request를 날렸기 때문에 Category index
				// 검사를 할 필요는 없지만...
				if (response.getCategory() == CATEGORY_INDEX) {
					ArrayList<NoticeData> noticeDatas = response.getNotices();

					// Replaces the previous contents instead of appending, so calling
					// requestNotices again does not duplicate rows; the map is cleared along with
					// the list to drop cached details of notices no longer listed.
					if (!mNoticeDatas.isEmpty()) {
						mNoticeDatas.clear();
						mDetailNoticeMap.clear();
					}

					mNoticeDatas.addAll(noticeDatas);

					// Seeds a blank detail entry for each code, because the expand listener and
					// getChildView both look the code up in the map and use the result without a
					// null check.
					for (NoticeData data : noticeDatas) {
						mDetailNoticeMap.put(data.getCode(),
								new DetailsNoticeResponse());
					}

					if (mNoticeDatas.isEmpty()) {
						mExpandableListView.setEmptyView(mEmptyView);
					} else {
						mExpandableListView.setEmptyView(null);
					}

					// Notifies before collapsing, so the list view already knows the new group
					// count when the loop below runs.
					mDataAdapter.notifyDataSetChanged();

					// Collapses every group, so no child row stays open showing details that
					// belonged to the previous list.
					for (int i = 0; i < mNoticeDatas.size(); i++) {
						mExpandableListView.collapseGroup(i);
					}

					mProgressBar.setVisibility(View.GONE);
				}
				break;
			}

			// notice detail response
			case CommonMessageField.Type.DETAILS_NOTICE_RESPONSE: {
				DetailsNoticeResponse response = (DetailsNoticeResponse) msg.obj;
				long code = response.getNoticeCode();

				// Overwrites the blank placeholder for this code; the adapter then draws the
				// details instead of its progress bar.
				mDetailNoticeMap.put(code, response);
				mDataAdapter.notifyDataSetChanged();
				break;
			}
			}

			return true;
		}
	}

	/**
	 * The Handler is created while the activity is being constructed on the main thread, so it
	 * binds to the main looper and handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler(new ReceiveHandlerCallback());
	private ExpandableListView.OnGroupExpandListener expandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			// The adapter's group id is the notice code, which is also the key into
			// mDetailNoticeMap.
			long noticeCode = mDataAdapter.getGroupId(groupPosition);
			DetailsNoticeResponse response = mDetailNoticeMap.get(noticeCode);

			// Details are requested only while the cached entry's delete flag reads -1; any other
			// value means the cached entry is reused and nothing is sent.
			if (response.getDeleteYN() == -1) {
				requestNoticeDetail(noticeCode);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setDefaultUncaughtExceptionHandler is static, so this replaces the handler for every
		// thread in the process, not just for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		mNoticeDatas = new ArrayList<NoticeData>();
		mDetailNoticeMap = new Hashtable<Long, DetailsNoticeResponse>();
		// The adapter receives references to the list and map, not copies, so later changes made
		// by the handler show up once notifyDataSetChanged is called.
		mDataAdapter = new NoticeDataAdapter(this, mNoticeDatas,
				mDetailNoticeMap);

		mGlobalContext = (TMobile) getApplicationContext();
		mSocket = mGlobalContext.getTmobileSocket();
		// Registering before the views exist is harmless: replies are delivered through mHandler
		// on the main looper, which cannot run them until onCreate has returned.
		mSocket.registerSocketListener(this);

		mNotification = mGlobalContext.getTMobileNotification();
		mNotification.setPendingActivity(this);

		setContentView(R.layout.activity_member_notice);
		mEmptyView = findViewById(R.id.member_notice_empty_list);
		mExpandableListView = (ExpandableListView) findViewById(R.id.member_notice_expandablelist);
		mExpandableListView.setOnGroupExpandListener(expandListener);
		mExpandableListView.setAdapter(mDataAdapter);

		mProgressBar = (ProgressBar) findViewById(R.id.progress_member_notice);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start, including a return from another screen, so the list is always
		// fetched again.
		requestNotices();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before teardown so the shared socket stops delivering replies to an activity
		// whose views are gone; restorePendingActivity undoes the setPendingActivity call made in
		// onCreate.
		mSocket.unregisterSocketListener(this);
		mNotification.restorePendingActivity();

		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() so the closing transition runs with no animation.
		overridePendingTransition(0, 0);
	}

	public void requestNotices() {
		// The spinner is shown on the calling thread, which is why the reconnect path goes through
		// mHandler instead of calling this method directly.
		mProgressBar.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson gson = mGlobalContext.getGson();
				// Every request sends the fixed index 1.
				int index = 1;
				NoticeRequest noticeRequest = new NoticeRequest(
						mGlobalContext.mDriverCode, CATEGORY_INDEX, index);

				ProtocolMessage message = new ProtocolMessage(
						gson.toJson(noticeRequest));
				mSocket.write(message.toBytes());
			}
		}).start();
	}

	private void requestNoticeDetail(final long code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson gson = mGlobalContext.getGson();
				DetailsNoticeRequest request = new DetailsNoticeRequest(
						mGlobalContext.mDriverCode, code);

				ProtocolMessage message = new ProtocolMessage(
						gson.toJson(request));
				mSocket.write(message.toBytes());
			}
		}).start();
	}

	@Override
	public void onThrow(AbstractSocket socket, Throwable t) {
		if (t != null && "reconnected".equals(t.getMessage())) {
			mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
		}
	}

	@Override
	public void onConnect(AbstractSocket socket) {
	}

	@Override
	public void onReceive(AbstractSocket socket, final ProtocolMessage message) {
		// The payload is parsed twice: first as AbstractMessage to read its type, then again as
		// the concrete response class. Any type other than the two notice responses is dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {

				Gson gson = mGlobalContext.getGson();
				String messageString = message.toString();

				AbstractMessage abstractMessage = gson.fromJson(messageString,
						AbstractMessage.class);

				if (abstractMessage.getType() == CommonMessageField.Type.NOTICE_RESPONSE) {
					NoticeReponse noticeReponse = gson.fromJson(messageString,
							NoticeReponse.class);
					// Message.obtain sets mHandler as the target, so the parsed object crosses to
					// the UI thread in msg.obj.
					Message msg = Message.obtain(mHandler,
							abstractMessage.getType(), noticeReponse);
					mHandler.sendMessage(msg);
				} else if (abstractMessage.getType() == CommonMessageField.Type.DETAILS_NOTICE_RESPONSE) {
					DetailsNoticeResponse response = gson.fromJson(
							messageString, DetailsNoticeResponse.class);
					Message msg = Message.obtain(mHandler,
							abstractMessage.getType(), response);
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onClose(AbstractSocket socket) {
	}

	@Override
	public int onSelect(AbstractSocket socket, Selector selector) {
		return 0;
	}

}
