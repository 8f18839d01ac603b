/*
 * Screen shown while the driver is in the marketing wait state; its action bar menu either ends
 * the wait after a confirmation dialog or sends a field order for a phone number typed into a
 * dialog. Each request is serialized with Gson into a ProtocolMessage and written to the shared
 * TmobileSocket on a new background thread. Replies come back through the SocketListener
 * callbacks, are parsed on another new thread and posted to mHandler, whose callback does all UI
 * work. The listener is registered in onCreateView and removed in onDestroyView, so replies are
 * only handled while the view exists. The global mIsFieldOrdering flag is raised while the field
 * order dialog is open.
 */
package com.miroro.tmobile.orderlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.MainActivity;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.FieldOrderRequest;
import com.miroro.tmobile.Messages.FieldOrderResponse;
import com.miroro.tmobile.Messages.MarketingWorkRequest;
import com.miroro.tmobile.Messages.MarketingWorkResponse;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseFragment;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.nio.channels.Selector;
import java.util.ArrayList;

/**
 * 홍보대기 화면 <br>
 * 홍보대기 종료 요청, 필드오더 요청 [번호 입력 다이얼로그, 서버에 전송 및 응답 처리]
 */

public class MarketingWorkFragment extends BaseFragment implements SocketListener {
    private final String tag = "MarketingWorkFragment";

    /**
     * Saved in onAttach; used as the dialog context and cast to MainActivity when a reply switches
     * pages or sends SMS, so the host must be a MainActivity.
     */
    private Activity mainActivity;
    private TMobile mGlobalContext;
    /**
     * Taken from the application object in onCreateView, so the socket is shared with the rest of
     * the app rather than owned here.
     */
    private TmobileSocket mSocket;
    /**
     * Made visible when a field order is sent and hidden again by the handler callback for every
     * message it receives.
     */
    private ProgressBar mProgressBar;
    /**
     * Built with no explicit Looper during field initialization, so ReceiveHandlerCallback runs on
     * the looper of the thread that constructed the fragment.
     */
    private Handler mHandler = new Handler(new ReceiveHandlerCallback());

    //** Life Cycle Methods ------------------------------------------------------------------
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onCreateView and the dialogs run later and need the activity, not just a
        // context.
        mainActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default uncaught exception handler every time this fragment is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getAttachActivity()));

        // 액션바 메뉴를 사용하기 위해 설정
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the app's Application class to be TMobile.
        mGlobalContext = (TMobile) mainActivity.getApplicationContext();
        mSocket = mGlobalContext.getTmobileSocket();
        // Registration is paired with the unregister in onDestroyView; onReceive touches
        // mProgressBar through the handler, which only exists after this method runs.
        mSocket.registerSocketListener(this);

        RelativeLayout mainLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_marketing, container, false);

        mProgressBar = (ProgressBar) mainLayout.findViewById(R.id.marketing_progressbar);

        return mainLayout;
    }

    @Override
    public void onDestroyView() {
        // Removed before super so that no reply arriving after the view is torn down reaches the
        // handler for this fragment.
        mSocket.unregisterSocketListener(this);

        super.onDestroyView();
    }

    //** Select option[menu] : 액션바에서 일어나는 이벤트[클릭, 어떤 메뉴 아이템] 들 처리 ---------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // [홍보대기 종료] 클릭 : 확인 후 종료 요청
        if (item.getItemId() == R.id.action_request_marketing_end) {
            // Only the "예" button sends the end request; "아니오" just cancels the dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
            alertDialog.setTitle(R.string.action_request_marketing_end)
                    .setMessage("홍보대기를 종료 하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 홍보대기 종료 요청
                            requestMarketingEnd();
                        }
                    })
                    .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            // This branch does not return true, so it falls through to the super call at the end.
            alertDialog.create().show();
        }
        // [필드오더 요청] 클릭 후 진행 : 전화번호 입력 -> 적용 -> 서버연결 -> 리스폰스를 받을 때까지 로딩화면
        else if (item.getItemId() == R.id.action_request_field_order) {
            // The inflated view holds the phone number EditText that the positive button later
            // reads back.
            View customDialogView = mainActivity.getLayoutInflater().inflate(
                    R.layout.customdialog_fieldorder, (ViewGroup) mainActivity.findViewById(R.id.customdialog_root));
            // 전화번호 입력 인식 - textWatcher 설정
            EditText edtFieldorder = (EditText) customDialogView.findViewById(R.id.edit_fieldorder);
            // The watcher inserts separators as the number is typed, and the text is sent exactly
            // as shown, separators included.
            edtFieldorder.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
            alertDialog.setTitle(R.string.action_request_field_order)
                    .setView(customDialogView)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Runs on both the back key and the "취소" button, because that button
                            // calls cancel(); in either case the flag drops.
                            mGlobalContext.mIsFieldOrdering = false;
                        }
                    })
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The view is found through the dialog because the click listener only
                            // receives the DialogInterface.
                            EditText mEdtFieldorder = (EditText) ((AlertDialog) dialog).findViewById(R.id.edit_fieldorder);
                            String mCustomerPhone = mEdtFieldorder.getText().toString();

                            // 필드 오더 신청
                            requestFieldOrder(mCustomerPhone);
                            // The flag is cleared once the request thread is started, not when the
                            // server replies.
                            mGlobalContext.mIsFieldOrdering = false;
                        }
                    })
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.create().show();
            // Set after show(), so it stays true from now until either the cancel or the confirm
            // path clears it.
            mGlobalContext.mIsFieldOrdering = true;
            return true;
        }
        // Items not handled above go to the default menu handling.
        return super.onOptionsItemSelected(item);
    }

    //** Sending new Request Protocols ---------------------------------------------------------
    private void requestMarketingEnd() {
        // The socket write runs off the calling UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                MarketingWorkRequest send = new MarketingWorkRequest(mGlobalContext.mDriverCode, 1);
                ProtocolMessage requestMarketingEndMessage = new ProtocolMessage(gson.toJson(send));
                // The request is fire-and-forget here; the outcome arrives later as a
                // MARKETING_WORK_RESPONSE in onReceive.
                mSocket.write(requestMarketingEndMessage.toBytes());
            }
        }).start();
    }

    private void requestFieldOrder(final String customerContract) {
        // Shown on the UI thread before the worker starts; the next message handled by
        // ReceiveHandlerCallback hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();

                //** 현 위치 관련 정보 ------------------------------------------------------------
                double curLongitude = 0, curLatitude = 0;
                String curAddress = "";

                // getCurrentLocation is called again for each coordinate, so the null check and
                // the reads are separate calls.
                if (mGlobalContext.getLocationInfoManager().getCurrentLocation() != null) {
                    curLatitude = mGlobalContext.getLocationInfoManager().getCurrentLocation().getLatitude();
                    curLongitude = mGlobalContext.getLocationInfoManager().getCurrentLocation().getLongitude();
                }

                if (mGlobalContext.getLocationInfoManager().getCurrentAddress() != null) {
                    curAddress = mGlobalContext.getLocationInfoManager().getCurrentAddress();
                }

                // The constructor takes longitude before latitude, matching the order of the local
                // variables.
                FieldOrderRequest send = new FieldOrderRequest(mGlobalContext.mDriverCode, curLongitude, curLatitude, curAddress, customerContract);
                ProtocolMessage requestFieldOrderMessage = new ProtocolMessage(gson.toJson(send));
                mSocket.write(requestFieldOrderMessage.toBytes());
            }
        }).start();
    }

    //** Receiving new Response Protocols ---------------------------------------------------------
    @Override
    public void onReceive(AbstractSocket socket, final ProtocolMessage message) {
        // Each incoming message is parsed on its own new thread, and UI changes go through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                String str = message.toString();
                // The first parse only reads the type; the same string is then parsed again into
                // the concrete response class, and any other type is dropped.
                AbstractMessage msg = gson.fromJson(str, AbstractMessage.class);

                // 홍보대기 종료 응답
                if (msg.getType() == CommonMessageField.Type.MARKETING_WORK_RESPONSE) {
                    MarketingWorkResponse msgClass = gson.fromJson(str, MarketingWorkResponse.class);
                    // what carries the message type and obj the parsed response, which the handler
                    // switch relies on.
                    Message handlerMsg = Message.obtain(mHandler, msg.getType(), msgClass);
                    mHandler.sendMessage(handlerMsg);
                }

                // 필드 오더 응답
                else if (msg.getType() == CommonMessageField.Type.FIELD_ORDER_RESPONSE) {
                    FieldOrderResponse msgClass = gson.fromJson(str, FieldOrderResponse.class);
                    Message handlerMsg = Message.obtain(mHandler, msg.getType(), msgClass);
                    mHandler.sendMessage(handlerMsg);
                }
            }
        }).start();
    }

    @Override
    public int onSelect(AbstractSocket socket, Selector selector) {
        // Always reports 0; this fragment does nothing with selector events.
        return 0;
    }

    /**
     * Connection events need no UI change on this screen.
     */
    @Override
    public void onConnect(AbstractSocket socket) {

    }

    @Override
    public void onThrow(AbstractSocket socket, Throwable thr) {
        // Only a throwable whose message is exactly "reconnected" is relayed; every other error is
        // ignored here.
        if (thr != null && "reconnected".equals(thr.getMessage())) {
            mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
        }
    }

    /**
     * Socket closure needs no UI change on this screen.
     */
    @Override
    public void onClose(AbstractSocket socket) {

    }

    //** Response에 따른 UI Handling -------------------------------------------------------------
    private class ReceiveHandlerCallback implements Handler.Callback {
        /**
         * Runs on mHandler's looper, so UI calls here are on that thread.
         */
        @Override
        public boolean handleMessage(Message msg) {
            // Hidden before the switch, so even a reconnect notice ends the loading state.
            mProgressBar.setVisibility(View.GONE);
            switch (msg.what) {
                // 네트워크 오류 처리 -----------------------------------------------------
                case CommonMessageField.Type.RECONNECTED_COMPLETE:
                    // The toast is skipped when the fragment is not visible, for example when
                    // another pager page is shown.
                    if (isVisible()) {
                        Toast.makeText(mGlobalContext, R.string.str_toast_network_fail, Toast.LENGTH_LONG).show();
                    }
                    break;

                // 홍보대기 종료 응답 -----------------------------------------------------------------
                case CommonMessageField.Type.MARKETING_WORK_RESPONSE:
                    MarketingWorkResponse marketingWorkResponse = (MarketingWorkResponse) msg.obj;
                    // A successYN of 1 means success; any other value shows the server's message
                    // and leaves the state unchanged.
                    if (marketingWorkResponse.getSuccessYN() == 1) {
                        // The global driver condition is updated before the pager adapter swaps in
                        // the order list.
                        mGlobalContext.mDriverCondition = marketingWorkResponse.getDriverCondition();
                        ((MainActivity) mainActivity).mViewPagerAdapter.setOrderListFragment();
                    } else {
                        Toast.makeText(mGlobalContext, marketingWorkResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // 필드 오더 응답 ----------------------------------------------------------------
                case CommonMessageField.Type.FIELD_ORDER_RESPONSE:
                    FieldOrderResponse fieldOrderResponse = (FieldOrderResponse) msg.obj;
                    if (fieldOrderResponse.getSuccessYN() == 1) {
                        // The global mAutoCallTime is set to -1 after a successful field order.
                        mGlobalContext.mAutoCallTime = -1;
                        mGlobalContext.mDriverCondition = fieldOrderResponse.getDriverCondition();

                        //** SMS 문자 발송 ------------------------------------------------------
                        ArrayList<String> allocationSMSList = fieldOrderResponse.getAllocationSMSList();

                        // SMS goes out only when shareSMS is 1 and both the receiving number and
                        // the message list are present; each list entry becomes a separate SMS to
                        // that one number.
                        if(fieldOrderResponse.getShareSMS() == 1 && fieldOrderResponse.getReceivePhoneNumber() != null && allocationSMSList != null){
                            for(String smsMessage : allocationSMSList){
                                ((MainActivity) mainActivity).sendSMS(fieldOrderResponse.getReceivePhoneNumber(), smsMessage);
                            }
                        }

                        // 리스트 프래그먼트로 화면 전환
                        ((MainActivity) mainActivity).mViewPagerAdapter.setOrderListFragment();
                        ((MainActivity) mainActivity).mViewPager.setCurrentItem(((MainActivity) mainActivity).mViewPagerAdapter.getOrderListPosition(), false);
                    } else {
                        // On failure the screen stays as is and only the server message is shown.
                        Toast.makeText(mGlobalContext, fieldOrderResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Returns true for every what value, including unhandled ones.
            return true;
        }
    }
}
