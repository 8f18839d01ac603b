/*
 * Shows vehicle-related notices in an expandable list, using the same socket flow as the total
 * notice screen. The category defaults to 109 and can be overridden by the starting intent; the
 * value 110 also changes the title. onStart sends a list request for that category from a worker
 * thread, and socket replies are parsed off the main thread and posted to mHandler. mHandler's
 * callback refills the shared list and body map and notifies NoticeDataAdapter. Expanding a group
 * may send a body request for the key the adapter reports.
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

/**
 * 차량 정보 공지사항 Activity
 * 
 */
public class VehicleInfoNoticeActivity extends BaseActivity implements SocketListener {

	@SuppressWarnings("unused")
	private final String tag = "NoticeActivity";

	private TMobile mGlobalContext;
	private TmobileSocket mSocket;
	private TMobileNotification mNotification;
	/**
	 * Built over the same list and map objects this activity mutates.
	 */
	private NoticeDataAdapter mDataAdapter;
	private ExpandableListView mExpandableListView;
	/**
	 * Filled only in place by the handler, never reassigned after onCreate, so the adapter's
	 * reference stays valid.
	 */
	private ArrayList<NoticeData> mNoticeDatas;
	/**
	 * Entries keyed by notice code. A list reply seeds a fresh DetailsNoticeResponse per code; a
	 * body reply for that code replaces it.
	 */
	private Hashtable<Long, DetailsNoticeResponse> mDetailNoticeMap;
	private ProgressBar mProgressBar;
	/**
	 * Not final here, because onCreate replaces it with the intent value. It is read both on the
	 * request thread and when a list reply is checked.
	 */
	private int CATEGORY_INDEX = 109;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs a process-wide default handler, so it covers the request and parsing threads
		// too.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		mNoticeDatas = new ArrayList<NoticeData>();
		mDetailNoticeMap = new Hashtable<Long, DetailsNoticeResponse>();
		mDataAdapter = new NoticeDataAdapter(this, mNoticeDatas, mDetailNoticeMap);

		mGlobalContext = (TMobile) getApplicationContext();
		mSocket = mGlobalContext.getTmobileSocket();
		// Unregistered in onDestroy. Only between the two calls does this listener receive replies
		// and errors.
		mSocket.registerSocketListener(this);

		mNotification = mGlobalContext.getTMobileNotification();
		// Undone by restorePendingActivity in onDestroy.
		mNotification.setPendingActivity(this);

		setContentView(R.layout.activity_vehicle_notice);
		// Attached to the list only when a matching list reply is empty.
		mEmptyView = findViewById(R.id.vehicle_notice_empty_list);
		mExpandableListView = (ExpandableListView) findViewById(R.id.vehicle_notice_expandablelist);
		mExpandableListView.setOnGroupExpandListener(expandListener);
		mExpandableListView.setAdapter(mDataAdapter);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_vehicle_notice);
		
		// Read in onCreate, before onStart sends the first request, so that request already uses
		// the intent's category. With no extra, the value stays 109.
		CATEGORY_INDEX = getIntent().getIntExtra("CATEGORY_INDEX", 109);
		// Only 110 changes the title; any other value keeps the layout's title.
		if(CATEGORY_INDEX == 110) {
			setTitle("수도권 합류차량 운행정보");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetches the list again on every start and shows the progress bar again.
		requestNotices();
	}

	@Override
	protected void onDestroy() {
		mSocket.unregisterSocketListener(this);
		mNotification.restorePendingActivity();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Zero resources disable the closing animation.
		overridePendingTransition(0, 0);
	}

	/** 공지사항 열기 */
	@SuppressWarnings("unused")
	public void requestNotices() {
		// Set on the caller's thread. Only a list reply whose category matches CATEGORY_INDEX
		// hides the bar again.
		mProgressBar.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Gson gson = mGlobalContext.getGson();
				// Uses the current CATEGORY_INDEX, so the request and the later reply check agree
				// on the category.
				NoticeRequest noticeRequest = new NoticeRequest(mGlobalContext.mDriverCode, CATEGORY_INDEX, 1);
				ProtocolMessage message = new ProtocolMessage(gson.toJson(noticeRequest));
				mSocket.write(message.toBytes());
			}
		});
		thread.start();
	}

	/** 공지사항 본문 열기 */
	private void requestNoticeDetail(final long code) {
		// Each expand that needs a body starts its own thread, so body replies can arrive in any
		// order; each one is keyed by its own notice code.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Gson gson = mGlobalContext.getGson();
				DetailsNoticeRequest detailsnoticeRequest = new DetailsNoticeRequest(mGlobalContext.mDriverCode, code);
				ProtocolMessage message = new ProtocolMessage(gson.toJson(detailsnoticeRequest));
				mSocket.write(message.toBytes());
			}
		});
		thread.start();
	}

	@Override
	public void onConnect(AbstractSocket socket) { }

	@Override
	public int onSelect(AbstractSocket socket, Selector selector) {
		return 0;
	}

	@Override
	public void onThrow(AbstractSocket socket, Throwable e) {
		// Reacts only to an exception whose message is exactly "reconnected", by queuing a list
		// re-request on mHandler's thread.
		if (e != null && "reconnected".equals(e.getMessage())) {
			mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
		}
	}

	@Override
	public void onReceive(AbstractSocket socket, final ProtocolMessage message) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Gson gson = mGlobalContext.getGson();
				String json = message.toString();
				// Parses the type field first, then parses the same JSON again into the class that
				// type selects. Any other type produces no message.
				AbstractMessage am = gson.fromJson(json, AbstractMessage.class);
				if (am.getType() == CommonMessageField.Type.NOTICE_RESPONSE) {
					NoticeReponse noticeResponse = gson.fromJson(json, NoticeReponse.class);
					Message msg = Message.obtain(mHandler, am.getType(), noticeResponse);
					mHandler.sendMessage(msg);
				} else {
					if (am.getType() == CommonMessageField.Type.DETAILS_NOTICE_RESPONSE) {
						DetailsNoticeResponse detailsnoticeResponse = gson.fromJson(json, DetailsNoticeResponse.class);
						Message msg = Message.obtain(mHandler, am.getType(), detailsnoticeResponse);
						mHandler.sendMessage(msg);
					}
				}
			}
		});
		thread.start();
	}

	@Override
	public void onClose(AbstractSocket socket) { }

	private ExpandableListView.OnGroupExpandListener expandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			// The lookup uses whatever id NoticeDataAdapter returns for the group as the map key.
			// A request is sent only while that entry's delete flag is -1.
			long key = mDataAdapter.getGroupId(groupPosition);
			DetailsNoticeResponse detailsnoticeResponse = mDetailNoticeMap.get(key);
			if (detailsnoticeResponse.getDeleteYN() == -1) {
				requestNoticeDetail(key);
			}
		}
	};

	private View mEmptyView;
	/**
	 * Constructed with the activity on the main thread, so handleMessage and all list and map
	 * changes run there.
	 */
	private Handler mHandler = new Handler(new ReceiveHandlerCallback());

	private class ReceiveHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

				// 소켓 재연결 시 목록 재요청
				case CommonMessageField.Type.RECONNECTED_COMPLETE: {
					requestNotices();
					break;
				}
				// 공지사항 목록 데이터 갱신
				case CommonMessageField.Type.NOTICE_RESPONSE: {
					NoticeReponse noticeResponse = (NoticeReponse) msg.obj;

					// Drops list replies for other categories, such as a 109 reply arriving while
					// this screen shows 110.
					if (noticeResponse.getCategory() == CATEGORY_INDEX) {
						ArrayList<NoticeData> noticeArray = noticeResponse.getNotices();
						// List and map are cleared together, so no body survives from the previous
						// list.
						if (!mNoticeDatas.isEmpty()) {
							mNoticeDatas.clear();
							mDetailNoticeMap.clear();
						}

						// 공지사항 목록 및 본문 변수 초기화
						mNoticeDatas.addAll(noticeArray);
						for (NoticeData notice : noticeArray) {
							// One placeholder per code; duplicate codes end up with one shared
							// entry.
							mDetailNoticeMap.put(notice.getCode(), new DetailsNoticeResponse());
						}

						if (mNoticeDatas.isEmpty()) {
							mExpandableListView.setEmptyView(mEmptyView);
						} else {
							mExpandableListView.setEmptyView(null);
						}

						// Notify first, then collapse, so the list view collapses against the new
						// groups.
						mDataAdapter.notifyDataSetChanged();

						// 그룹 아이템 collapse
						for (int i = 0; i < mNoticeDatas.size(); i++) {
							mExpandableListView.collapseGroup(i);
						}

						// Progressbar 화면제거
						mProgressBar.setVisibility(View.GONE);
					}
					break;
				}

				// 공지사항 본문 데이터 갱신
				case CommonMessageField.Type.DETAILS_NOTICE_RESPONSE: {
					DetailsNoticeResponse detailsnoticeResponse = (DetailsNoticeResponse) msg.obj;
					long key = detailsnoticeResponse.getNoticeCode();

					// Replaces the placeholder so the adapter can draw the body. Codes absent from
					// the list are stored as well.
					mDetailNoticeMap.put(key, detailsnoticeResponse);

					mDataAdapter.notifyDataSetChanged();
					break;
				}
			}
			return true;
		}
	}
}
