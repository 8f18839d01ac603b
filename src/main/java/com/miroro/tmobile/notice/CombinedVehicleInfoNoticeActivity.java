/*
 * Shows the notices of one category in an expandable list grouped by each notice's category
 * string, and opens a notice's details inline when its row is clicked. Requests go out on
 * short-lived threads through the shared socket. Replies arrive in onReceive, are parsed off the
 * main thread and handed as Messages to the Handler built in onCreate, whose callback either
 * rebuilds the lists or caches a detail reply and runs the click that was waiting for it. The
 * adapter draws the same category list the callback refills, so a refill plus notifyDataSetChanged
 * redraws the screen. onStart asks for the list each time, and a socket reconnect asks again.
 */
package com.miroro.tmobile.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.DetailsNoticeRequest;
import com.miroro.tmobile.Messages.DetailsNoticeResponse;
import com.miroro.tmobile.Messages.NoticeCategory;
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
import java.util.LinkedHashSet;
import java.util.Set;

public class CombinedVehicleInfoNoticeActivity extends BaseActivity implements SocketListener {
    private final String tag = "NoticeActivity";
    private TMobileNotification mNotification;
    private TMobile mGlobalContext;
    private TmobileSocket mSocket;
    private ProgressBar mProgressBar;
    private Handler mHandler;
    private ReceiveHandlerCallback mHandlerCallback;
    private View mEmptyView;
    private ExpandableListView mExpandableListView;
    private CombinedVehicleInfoNoticeDataAdapter mDataAdapter;
    /**
     * Flat copy of the last applied list reply; whether it is empty decides if old data must be
     * cleared and whether the empty view is shown.
     */
    private ArrayList<NoticeData> mNoticeDatas;
    /**
     * The same list instance given to the adapter, so clearing and refilling it here is exactly
     * what the adapter draws.
     */
    private ArrayList<NoticeCategory> mNoticeCategories;
    /**
     * Detail replies keyed by notice code; each applied list reply puts a fresh
     * DetailsNoticeResponse under every listed code, replacing any detail cached for that code.
     */
    private Hashtable<Long, DetailsNoticeResponse> mDetailNoticeMap;
    /**
     * Category sent in every list request and the only category whose list reply is applied;
     * onCreate replaces it from the launching intent's extra, keeping 109 when the extra is
     * absent.
     */
    private int CATEGORY_INDEX = 109;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed for the whole process, so it also covers the request and parse threads this
        // class starts.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        mGlobalContext = (TMobile) this.getApplicationContext();

        mSocket = mGlobalContext.getTmobileSocket();
        // Paired with the unregister in onDestroy, so the socket stops calling back into this
        // activity once it is destroyed.
        mSocket.registerSocketListener(this);

        mNotification = mGlobalContext.getTMobileNotification();
        mNotification.setPendingActivity(this);

        Intent intent = getIntent();
        CATEGORY_INDEX = intent.getIntExtra("CATEGORY_INDEX", 109);
        setContentView(R.layout.activity_combined_vehicle_notice);

        mEmptyView = findViewById(R.id.combined_vehicle_notice_empty_list);
        mNoticeDatas = new ArrayList<>();
        mNoticeCategories = new ArrayList<>();
        mDetailNoticeMap = new Hashtable<>();

        mDataAdapter = new CombinedVehicleInfoNoticeDataAdapter(this, mNoticeCategories);
        mDataAdapter.setOnChildItemClickListener(new CombinedVehicleInfoNoticeDataAdapter.OnChildItemClickListener() {
            @Override
            public void onChildItemClick(final View view, final int groupPos, final int childPos, final ImageView imageView, final String noticeTitle) {

                // The adapter gives every freshly bound row the closed tag value, so a click on a
                // row carrying that value opens it; any other tag value means the click closes it.
                final boolean isOpen = String.valueOf(imageView.getTag()).equals("닫힘");

                NoticeCategory noticeCategory = (NoticeCategory) mDataAdapter.getGroup(groupPos);
                NoticeData noticeData = noticeCategory.getNotices().get(childPos);
                final Long noticeCode = noticeData.getCode();

                DetailsNoticeResponse detailsNoticeResponse = mDetailNoticeMap.get(noticeCode);

                // A detail is fetched when nothing is cached for the code or the cached entry
                // reports deleteYN -1, whether the click opens or closes; otherwise the cached
                // entry is applied at once.
                if (detailsNoticeResponse == null || detailsNoticeResponse.getDeleteYN() == -1) {
                    requestNoticeDetail(noticeCode);
                    // The callback is installed on the handler's thread, the same thread that runs
                    // handleMessage. One pending callback is held per notice code, so each detail
                    // response opens the row that asked for it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mHandlerCallback.setPostNoticeDetailResponseRunnable(noticeCode, new Runnable() {
                                @Override
                                public void run() {
                                    DetailsNoticeResponse detailsNoticeResponse = mDetailNoticeMap.get(noticeCode);
                                    detailViewSettings(view, isOpen, imageView, detailsNoticeResponse, noticeTitle);
                                }
                            });
                        }
                    });
                } else {
                    detailViewSettings(view, isOpen, imageView, detailsNoticeResponse, noticeTitle);
                }
            }
        });
        mExpandableListView = (ExpandableListView) findViewById(R.id.combined_vehicle_notice_expandablelist);
        mExpandableListView.setAdapter(mDataAdapter);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_combined_vehicle_notice);

        mHandlerCallback = new ReceiveHandlerCallback();
        mHandler = new Handler(mHandlerCallback);
    }

    /**
     * Opening swaps the arrow and, only when the detail's notice code is 0 or more, fills and
     * shows the detail area, using the title from the list row and a fixed deleted-notice text
     * when deleteYN is 1. It then stores the open tag. Closing hides the area and restores the
     * closed tag, which the next click reads to pick its direction. detailsNoticeResponse must be
     * non-null when isOpen is true.
     */
    private void detailViewSettings(View view, boolean isOpen, ImageView imageView, DetailsNoticeResponse detailsNoticeResponse, String title) {
        RelativeLayout detailLayout = (RelativeLayout) view.findViewById(R.id.layout_detail_notice_list);
        TextView tv_detail_title = (TextView) view.findViewById(R.id.txt_detail_notice_title);
        TextView tv_detail_writer = (TextView) view.findViewById(R.id.txt_detail_notice_writer);
        TextView tv_detail_datetime = (TextView) view.findViewById(R.id.txt_detail_notice_datetime);
        TextView tv_detail_message = (TextView) view.findViewById(R.id.txt_detail_notice_message);

        if (isOpen) {
            imageView.setImageResource(R.drawable.notice_more_after);

            if (detailsNoticeResponse.getNoticeCode() >= 0) {
                detailLayout.setVisibility(View.VISIBLE);

                tv_detail_title.setText(title);
                tv_detail_writer.setText(detailsNoticeResponse.getWriter());
                tv_detail_datetime.setText(transDateStringFormat(detailsNoticeResponse.getWriteDateTime()));
                if(detailsNoticeResponse.getDeleteYN() == 1) {
                    tv_detail_message.setText("삭제된 글입니다.");
                } else {
                    tv_detail_message.setText(detailsNoticeResponse.getContent());
                }

            }
            imageView.setTag("열림");
        } else {
            imageView.setImageResource(R.drawable.notice_more_before);
            detailLayout.setVisibility(View.GONE);
            imageView.setTag("닫힘");
        }
    }

    /**
     * Turns a compact timestamp into a separated one by inserting at offsets in the growing
     * buffer, e.g. "yyyyMMddHHmmss" becomes "yyyy-MM-dd HH:mm:ss". Each offset after the first is
     * 3 past the previous: two digits plus the separator just inserted. Input shorter than 12
     * characters makes one of the inserts throw StringIndexOutOfBoundsException, and null input
     * throws from the StringBuffer constructor.
     */
    private String transDateStringFormat(String writeDateTime) {
        StringBuffer buffer = new StringBuffer(writeDateTime);
        buffer.insert(4, '-');
        buffer.insert(7, '-');
        buffer.insert(10, ' ');
        buffer.insert(13, ':');
        buffer.insert(16, ':');

        return buffer.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so the list is reloaded
        // each time; the reply clears the old data before filling.
        requestNotices();
    }


    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate.
        mSocket.unregisterSocketListener(this);
        mNotification.restorePendingActivity();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the closing transition.
        overridePendingTransition(0, 0);
    }

    /**
     * 공지사항 리스트 요청.
     */
    public void requestNotices() {
        // Hidden again only when a list reply for CATEGORY_INDEX is applied; replies for other
        // categories leave it showing.
        mProgressBar.setVisibility(View.VISIBLE);
        // The socket write runs on its own thread so it never blocks the main thread; the reply
        // comes back through onReceive.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                NoticeRequest request = new NoticeRequest(mGlobalContext.mDriverCode, CATEGORY_INDEX, 1);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(request));
                mSocket.write(message.toBytes());

            }
        });
        thread.start();
    }

    /**
     * 상세 공지사항 요청.
     */
    private void requestNoticeDetail(final long noticeCode) {
        // Same pattern as requestNotices; the reply is cached and applied through the handler's
        // detail case.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                DetailsNoticeRequest detailsNoticeRequest = new DetailsNoticeRequest(mGlobalContext.mDriverCode, noticeCode);
                ProtocolMessage detailsNoticeRequestMessage = new ProtocolMessage(gson.toJson(detailsNoticeRequest));
                mSocket.write(detailsNoticeRequestMessage.toBytes());
            }
        });
        thread.start();
    }

    @Override
    public int onSelect(AbstractSocket absSocket, Selector selector) {
        return 0;
    }

    @Override
    public void onThrow(AbstractSocket absSocket, Throwable t) {
        // Only a throwable whose message is exactly "reconnected" is acted on; null and any other
        // error are ignored. The reload is routed through the handler so requestNotices, which
        // changes the progress bar, runs on the handler's thread.
        if(t != null) {
            if ("reconnected".equals(t.getMessage())) {
                // reconnect: request the notice list again
                mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
            }
        }
    }

    @Override
    public void onReceive(AbstractSocket absSocket, final ProtocolMessage message) {
        // The JSON is parsed twice, first as AbstractMessage just to read the type and then as the
        // concrete reply class. The result is passed to the handler because views and shared lists
        // are only changed on its thread. Types other than the two shown are dropped.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                String json = message.toString();

                AbstractMessage abstractMessage = gson.fromJson(json, AbstractMessage.class);
                int type = abstractMessage.getType();

                // 5022: notice list response, 5032: notice detail response
                if (type == CommonMessageField.Type.NOTICE_RESPONSE) {
                    NoticeReponse noticeReponse = gson.fromJson(json, NoticeReponse.class);
                    Message msg = Message.obtain(mHandler, abstractMessage.getType(), noticeReponse);
                    mHandler.sendMessage(msg);
                } else if (type == CommonMessageField.Type.DETAILS_NOTICE_RESPONSE) {
                    DetailsNoticeResponse detailsNoticeResponse = gson.fromJson(json, DetailsNoticeResponse.class);
                    Message msg = Message.obtain(mHandler, abstractMessage.getType(), detailsNoticeResponse);
                    mHandler.sendMessage(msg);
                }

            }
        });
        thread.start();
    }

    @Override
    public void onConnect(AbstractSocket absSocket) {

    }

    @Override
    public void onClose(AbstractSocket absSocket) {

    }

    /**
     * Runs on the thread that created mHandler in onCreate, so every list and view change happens
     * there. Holds at most one pending detail callback per notice code; a second click on the same
     * notice before its reply replaces the first callback.
     */
    private class ReceiveHandlerCallback implements Handler.Callback {
        private Hashtable<Long, Runnable> postNoticeDetailResponseRunnables = new Hashtable<>();

        public void setPostNoticeDetailResponseRunnable(long noticeCode, Runnable postNoticeDetailResponseRunnable) {
            this.postNoticeDetailResponseRunnables.put(noticeCode, postNoticeDetailResponseRunnable);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CommonMessageField.Type.NOTICE_RESPONSE:
                    NoticeReponse noticeReponse = (NoticeReponse) msg.obj;
                    int category = noticeReponse.getCategory();

                    // List replies for any other category are ignored.
                    if (category == CATEGORY_INDEX) {
                        ArrayList<NoticeData> notices = noticeReponse.getNotices();
                        // All three collections are cleared together so nothing from the previous
                        // reply remains once the new one is applied.
                        if (!mNoticeDatas.isEmpty()) {
                            mNoticeDatas.clear();
                            mDetailNoticeMap.clear();
                            mNoticeCategories.clear();
                        }

                        mNoticeDatas.addAll(notices);

                        // LinkedHashSet keeps each category once, in order of first appearance:
                        // notices in categories A, B, A give group A with two notices, then group
                        // B with one.
                        Set<String> categories = new LinkedHashSet<>();
                        for (NoticeData n : notices) {
                            mDetailNoticeMap.put(n.getCode(), new DetailsNoticeResponse());
                            categories.add(n.getCategory());
                        }

                        for (String s : categories) {
                            ArrayList<NoticeData> list = new ArrayList<>();
                            for (NoticeData n : mNoticeDatas) {
                                if (s.equals(n.getCategory()))
                                    list.add(n);
                            }

                            mNoticeCategories.add(new NoticeCategory(s, list));
                        }


                        // The empty view is attached only for an empty reply and removed
                        // otherwise.
                        if (mNoticeDatas.isEmpty()) {
                            mExpandableListView.setEmptyView(mEmptyView);
                        } else {
                            mExpandableListView.setEmptyView(null);
                        }

                        mDataAdapter.notifyDataSetChanged();

                        // After each refill every group is collapsed, so the list always starts
                        // fully closed.
                        for (int i = 0; i < mNoticeCategories.size(); i++) {
                            mExpandableListView.collapseGroup(i);
                        }

                        mProgressBar.setVisibility(View.GONE);
                    }

                    break;

                case CommonMessageField.Type.DETAILS_NOTICE_RESPONSE:
                    DetailsNoticeResponse detailsNoticeResponse = (DetailsNoticeResponse) msg.obj;

                    long noticeCode = detailsNoticeResponse.getNoticeCode();
                    // Cached under the code the reply carries, which is the key the click path and
                    // its pending callback read.
                    mDetailNoticeMap.put(noticeCode, detailsNoticeResponse);

                    // Runs the pending click callback of that notice once and then clears it. A
                    // detail response without a pending click is only cached.
                    Runnable postNoticeDetailResponseRunnable = postNoticeDetailResponseRunnables.remove(noticeCode);
                    if (postNoticeDetailResponseRunnable != null) {
                        postNoticeDetailResponseRunnable.run();
                    }
                    break;

                case CommonMessageField.Type.RECONNECTED_COMPLETE:
                    requestNotices();
                    break;
            }
            // Returning true marks every message as handled, including types with no case.
            return true;
        }
    }
}
