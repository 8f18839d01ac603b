/*
 * Shows a driver's work summary (dispatch, completion and cancellation counts plus several money
 * figures) and offers buttons that open separate detail screens. The fragment registers itself on
 * the application's shared socket. It sends a work-result request when it resumes while visible,
 * or after the socket reports a reconnect. Replies arrive on the socket callback and, like
 * reconnect notices, are posted to mHandler, whose callback fills the text views and hides the
 * progress bar. The listener is removed again in onDestroyView.
 */
package com.miroro.tmobile.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.DriverWorkResultRequest;
import com.miroro.tmobile.Messages.DriverWorkResultResponse;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseFragment;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.nio.channels.Selector;

public class HistoryFragment extends BaseFragment implements SocketListener {

    private final String tag = "HistoryFragment";

    /**
     * Set in onAttach so onCreateView can reach the application object; onAttach must run first or
     * the cast in onCreateView fails on null.
     */
    private Activity mainActivity;
    private TMobile mGlobalContext;
    /**
     * Shared socket taken from the application; this fragment only registers on it and writes
     * requests to it.
     */
    private TmobileSocket mSocket;
    /**
     * Every socket event that changes the screen goes through this handler instead of touching
     * views directly.
     */
    private Handler mHandler;

    private TextView mDispatchCount;
    private TextView mCompleteCount;
    private TextView mCancelCustomerCount;
    private TextView mCancelDriverCount;

    private TextView mChargSum;
    private TextView mCallCharge;
    private TextView mPenalty;
    private TextView mTotalInAmount;
    private TextView mCurrentBalance;

    private Button mBtnHistoryDetail;
    private Button mBtnHistoryPoint;
    private Button mBtnCardBilling;

    private Button mBtnHistoryAppPromotion;
    private Button mBtnHistoryAllocationPriorityRainy;
    private Button mBtnHistoryAllocationPriorityCandy;
    private Button mBtnHistoryAllocationPriorityCandyPlus;

    private ProgressBar mProgressBar;
    public HistoryFragment() {
        super();
        // Handler(Callback) binds to the Looper of the constructing thread, so handleMessage runs
        // there; the fragment must be created on a thread with a Looper, normally the main thread.
        mHandler = new Handler(new receiveHandlerCallback());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Replaces the process-wide default handler for uncaught exceptions each time a view is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getAttachActivity()));
        mGlobalContext = (TMobile) mainActivity.getApplicationContext();
        mSocket = mGlobalContext.getTmobileSocket();
        // Registration lets onReceive and onThrow below receive socket events; it is undone in
        // onDestroyView.
        mSocket.registerSocketListener(this);

        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        mDispatchCount = (TextView) rootView.findViewById(R.id.history_dispatch_count);
        mCompleteCount = (TextView) rootView.findViewById(R.id.history_complete_count);
        mCancelCustomerCount = (TextView) rootView.findViewById(R.id.history_cancel_customer_count);
        mCancelDriverCount = (TextView) rootView.findViewById(R.id.history_cancel_driver_count);
        mChargSum = (TextView) rootView.findViewById(R.id.history_charge_sum);
        mCallCharge   = (TextView) rootView.findViewById(R.id.history_call_charge);
        mPenalty      = (TextView) rootView.findViewById(R.id.history_penalty);
        mTotalInAmount   = (TextView) rootView.findViewById(R.id.history_total_in_amount);
        mCurrentBalance   = (TextView) rootView.findViewById(R.id.history_current_balance);

        mBtnHistoryDetail = (Button) rootView.findViewById(R.id.btn_history_detail);
        mBtnHistoryDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button here starts its own history activity with a plain intent carrying no
                // extras.
                Intent historyDetailIntent = new Intent(getAttachActivity(), HistoryDetailActivity.class);
                startActivity(historyDetailIntent);
            }
        });

        mBtnHistoryPoint = (Button)rootView.findViewById(R.id.btn_history_point);
        mBtnHistoryPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getAttachActivity(), HistoryPointActivity.class);
                startActivity(i);
            }
        });

        mBtnCardBilling = (Button)rootView.findViewById(R.id.btn_card_billing);
        mBtnCardBilling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getAttachActivity(), HistoryBillingCardActivity.class);
                startActivity(i);
            }
        });

        mBtnHistoryAppPromotion = (Button)rootView.findViewById(R.id.btn_history_app_promotion);
        mBtnHistoryAppPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getAttachActivity(), HistoryAppPromotionActivity.class);
                startActivity(i);
            }
        });

        mBtnHistoryAllocationPriorityCandyPlus = (Button)rootView.findViewById(R.id.btn_history_allocation_priority_candy_plus);
        mBtnHistoryAllocationPriorityCandyPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getAttachActivity(), HistoryAllocationPriorityCandyPlusActivity.class);
                startActivity(i);
            }
        });

        mBtnHistoryAllocationPriorityCandy = (Button)rootView.findViewById(R.id.btn_history_allocation_priority_candy);
        mBtnHistoryAllocationPriorityCandy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getAttachActivity(), HistoryAllocationPriorityCandyActivity.class);
                startActivity(i);
            }
        });

        mBtnHistoryAllocationPriorityRainy = (Button)rootView.findViewById(R.id.btn_history_allocation_priority_rainy);
        mBtnHistoryAllocationPriorityRainy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getAttachActivity(), HistoryAllocationPriorityRainyActivity.class);
                startActivity(i);
            }
        });

        // Shown by requestHistory and hidden by the handler on any message it handles.
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.history_progressbar);

        mSocket.registerSocketListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // isVisible is false while the fragment is hidden or has no view, so resuming in that
        // state sends nothing.
        if (this.isVisible()){
            requestHistory();
        }
    }

    public void requestHistory() {
        // Only a handled message hides the bar again, so it stays up if no response arrives.
        mProgressBar.setVisibility(View.VISIBLE);
        final Gson gson = mGlobalContext.getGson();

        // The request carries only the driver code held on the application object.
        final DriverWorkResultRequest driverWorkResultRequest =
                new DriverWorkResultRequest(mGlobalContext.mDriverCode);

        // Serialized with the application's shared Gson and framed by ProtocolMessage; toBytes
        // gives what goes on the wire.
        final ProtocolMessage message = new ProtocolMessage(gson.toJson(driverWorkResultRequest));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // socket writes are not allowed on the main thread here
            Thread thread = new Thread() {
                @Override
                public void run() {
                    mSocket.write(message.toBytes());
                }
            };
            thread.start();
        } else {
            // Below API 24 the write runs on the caller's thread.
            mSocket.write(message.toBytes());
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops new socket events from being posted for
        // views that are being released.
        mSocket.unregisterSocketListener(this);
        super.onDestroyView();
    }

    @Override
    public void onConnect(AbstractSocket socket) {
    }

    @Override
    public void onThrow(AbstractSocket socket, Throwable thr) {
        // Only a throwable whose message is exactly "reconnected" matters; it becomes a
        // RECONNECTED_COMPLETE message so the handler can send the request again. Other errors and
        // a null throwable are ignored.
        if( thr != null && "reconnected".equals(thr.getMessage()) ) {
            mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
        }
    }

    @Override
    public void onClose(AbstractSocket socket) {
    }

    @Override
    public int onSelect(AbstractSocket socket, Selector selector) {
        // Takes no part in selection and always returns 0.
        return 0;
    }

    @Override
    public void onReceive(AbstractSocket socket, ProtocolMessage message) {
        final Gson gson = mGlobalContext.getGson();
        final String msg = message.toString();

        // The payload is parsed twice: first as AbstractMessage just to read its type, then as the
        // concrete response class. Types other than the work-result response fall through the
        // switch and are dropped.
        AbstractMessage abstractMessage = gson.fromJson(msg, AbstractMessage.class);
        int messageType = abstractMessage.getType();
        switch (messageType) {
            case CommonMessageField.Type.DRIVER_WORK_RESULT_RESPONSE:
                final DriverWorkResultResponse driverWorkResultResponse
                        = gson.fromJson(msg, DriverWorkResultResponse.class);
                // The parsed response travels in obj with its own type as what, so handleMessage
                // switches on the same constant.
                final Message handlerMessage = Message.obtain(mHandler, driverWorkResultResponse.getType(), driverWorkResultResponse);
                mHandler.sendMessage(handlerMessage);

                break;
        }
    }

    private class receiveHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Runs for every message, so a reconnect notice also hides the bar just before
            // requestHistory shows it again.
            mProgressBar.setVisibility(View.GONE);

            switch (message.what){
                case CommonMessageField.Type.DRIVER_WORK_RESULT_RESPONSE:
                    final DriverWorkResultResponse driverWorkResultResponse
                            = (DriverWorkResultResponse) message.obj;

                    // The response supplies ready-made text for each field; no formatting happens
                    // here.
                    mDispatchCount.setText(driverWorkResultResponse.getAllocationCountText());
                    mCompleteCount.setText(driverWorkResultResponse.getCompleteCountText());
                    mCancelCustomerCount.setText(driverWorkResultResponse.getCustomerCancelCountText());
                    mCancelDriverCount.setText(driverWorkResultResponse.getDriverCancelCountText());

                    mChargSum.setText(driverWorkResultResponse.getTotalEarningText());
                    mCallCharge.setText(driverWorkResultResponse.getCallChargeText());
                    mPenalty.setText(driverWorkResultResponse.getPenaltyText());
                    mTotalInAmount.setText(driverWorkResultResponse.getTotalInAmountText());
                    mCurrentBalance.setText(driverWorkResultResponse.getCurrentBalanceText());
                    break;
                case CommonMessageField.Type.RECONNECTED_COMPLETE:
                    // Re-requests only while visible, the same rule onResume uses.
                    if (isVisible()){
                        requestHistory();
                    }
                    break;
            }
            // Returning true marks every message as handled, including unknown types.
            return true;
        }
    }
}
