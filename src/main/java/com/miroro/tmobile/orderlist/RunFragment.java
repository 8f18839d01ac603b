/*
 * Shows the order currently dispatched to the driver and moves it through completion or
 * cancellation over the app-wide socket. Each request is serialised with Gson and written from a
 * short-lived thread. Replies come back through onReceive, are parsed on another thread by their
 * type field, and are posted to mHandler. ReceiveHandlerCallback then updates the views and the
 * shared state on TMobile: mAllocationInfo, mAutoCallTime and mDriverCondition. The order
 * identifiers copied from the latest allocation detail are what every later request sends, and the
 * completion and cancel flows chain several dialogs and server round trips before the final
 * request goes out.
 */
package com.miroro.tmobile.orderlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.skt.Tmap.TMapTapi;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.MainActivity;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.AllocationDetailRequest;
import com.miroro.tmobile.Messages.AllocationDetailResponse;
import com.miroro.tmobile.Messages.CancelCodeData;
import com.miroro.tmobile.Messages.CancelCodeListRequest;
import com.miroro.tmobile.Messages.CancelCodeListResponse;
import com.miroro.tmobile.Messages.ChargeRateRequest;
import com.miroro.tmobile.Messages.ChargeRateResponse;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.CurrentOrderInfoRequest;
import com.miroro.tmobile.Messages.CurrentOrderInfoResponse;
import com.miroro.tmobile.Messages.CustomerRatingData;
import com.miroro.tmobile.Messages.GroupCallData;
import com.miroro.tmobile.Messages.OrderCancelRequest;
import com.miroro.tmobile.Messages.OrderCancelResponse;
import com.miroro.tmobile.Messages.OrderCompleteRequest;
import com.miroro.tmobile.Messages.OrderCompleteResponse;
import com.miroro.tmobile.Messages.TimeChargeRequest;
import com.miroro.tmobile.Messages.TimeChargeResponse;
import com.miroro.tmobile.Messages.ViaData;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseFragment;
import com.miroro.tmobile.listeners.OnDialogSingleClickListener;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.nio.channels.Selector;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Listens to the shared TmobileSocket only between onCreateView and onDestroyView. Every reply in
 * that window reaches onReceive, and only the response types this class handles are acted on.
 */
public class RunFragment extends BaseFragment implements SocketListener {
    private final String tag = "RunFragment";
    private MainActivity mainActivity;
    private TMobile mGlobalContext;
    private TmobileSocket mSocket;
    private SharedPreferences preferences;
    /**
     * Socket threads only post messages to this handler, and ReceiveHandlerCallback does the view
     * work on the handler's looper. Built without an explicit Looper, it binds to the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler(new ReceiveHandlerCallback());
    private TextView mCancelRequestState;
    private TextView mDeparture;
    private Button mButtonRequestVehicle;
    private Button mButtonRequestVehicleEndPoi;
    private LinearLayout mDestinationsLayout;
    private TextView mDestination;
    private TextView mCharge;
    private Button mButtonChargeRate;
    private Button mButtonMap;
    private TextView mCustomerCharge;
    private TextView mCompanyCharge;
    private RelativeLayout mChargeDetailLayout;
    private TextView mChargeDetail;
    private RelativeLayout mChargeFeeLayout;
    private TextView mChargeFee;
    private RelativeLayout mServiceChargeLayout;
    private TextView mServiceCharge;
    private RelativeLayout mCouponChargeLayout;
    private TextView mCouponCharge;
    private RelativeLayout mMileageChargeLayout;
    private TextView mMileageCharge;
    private TextView mBalanceCharge;
    private RelativeLayout mCardPaymentLayout;
    private Button mButtonCardPayment;
    private RelativeLayout mCustomerLinenumberLayout;
    private TextView mCustomerLinenumber;
    private TextView mCenterLinenumber;
    private TextView mRouteLinenumber;
    private TextView mMemberName;
    private RelativeLayout mCallTypeLayout;
    private TextView mCallType;
    private RelativeLayout mCustomerTypeLayout;
    private TextView mCustomerType;
    private TextView mCustomerGrade;
    private TextView mRouteDistance;
    private TextView mMemo;
    private TextView mSystemMessage;
    private RelativeLayout mMemoLayout;
    private RelativeLayout mSystemMessageLayout;
    private TextView mGroupCallTid;
    private LinearLayout mGroupcallDriversLayout;
    private LinearLayout mGroupcallLayout;
    /**
     * Cancel reason sent by requestOrderCancel. It is "" while the code list dialog is open or
     * dismissed, the tapped item's code after a selection, and null after a failed code-list or
     * cancel reply.
     */
    private String mCancelCode;
    private Button mButtonAppPromotion;
    private Button mButtonCall;
    private Button mButtonCallCenter;
    private Button mButtonCallRoute;
    private Button mButtonCancel;
    private Button mButtonComplete;
    /**
     * Rating (report) choices taken from the allocation detail. Null or empty means the "불량고객"
     * buttons only show a toast and open no report dialog.
     */
    private ArrayList<CustomerRatingData> mCustomerRatingList;
    /**
     * Rating code and comment go with both complete and cancel requests. Every dialog path resets
     * them to "" unless the rating dialog's confirm button filled them just before the request.
     */
    private String mCustomerRatingCode;
    private String mCustomerRatingComment;
    private RelativeLayout mRouteDistanceLayout;
    /**
     * Together with mOrderSheetWorkDate, identifies the order in every request this class sends.
     * Copied from the cached allocation in onCreateView and refreshed on each successful
     * allocation-detail reply.
     */
    private int mOrderSheetSEQ;
    private String mOrderSheetWorkDate;
    private ProgressBar mProgressBar;
    /**
     * Blocks a second MediaPlayer while the title announcement is playing. Set on start and
     * cleared by the completion listener.
     */
    boolean isPlayMent = false;
    private String mCustomerContract;
    private String mCenterContract;
    private String mRouteContract;
    private ImageView imgTitle;
    /**
     * Set when the completion check dialog sends the complete request, and cleared when
     * ORDER_COMPLETE_RESPONSE arrives. Repeat taps on that dialog's "예" therefore send one request
     * per round trip; other completion paths do not check it.
     */
    private boolean isWorkComplete = false;
    /**
     * Spinner positions from the customer-info dialog, with 0 meaning nothing chosen. They are
     * sent with every complete request, so paths that skip that dialog send whatever values these
     * fields hold.
     */
    private int mGenderInfo;
    private int mAgeInfo;
    /**
     * A value of 1 makes the complete button open the customer-info dialog instead of the plain
     * check dialog.
     */
    private int mCustomerInfoCollect;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here. The application object is likewise expected to be TMobile, which holds the shared
        // socket, Gson and order state.
        mainActivity = (MainActivity) activity;
        mGlobalContext = (TMobile)mainActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Replaces the process-wide default uncaught-exception handler every time the view is
        // created, not just once.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getAttachActivity()));

        preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext());

        // The socket is owned by the application and shared. Registering here makes onReceive see
        // every reply until onDestroyView unregisters.
        mSocket = mGlobalContext.getTmobileSocket();
        mSocket.registerSocketListener(this);

        // Resets per-view order state so a recreated view does not carry a previous order's cancel
        // code, rating or customer info into new requests.
        mCancelCode = "";
        mCustomerRatingList = null;
        mCustomerRatingCode = "";
        mCustomerRatingComment = "";

        mGenderInfo = 0;
        mAgeInfo = 0;
        mCustomerInfoCollect = 0;


        View view = inflater.inflate(R.layout.fragment_run, container, false);

        mCancelRequestState = (TextView)view.findViewById(R.id.txt_state_cancel_request);

        mDeparture = (TextView)view.findViewById(R.id.txt_run_departure_msg);
        mButtonRequestVehicle = (Button)view.findViewById(R.id.btn_run_request_vehicle);
        mButtonRequestVehicleEndPoi = (Button)view.findViewById(R.id.btn_run_request_vehicle_end_poi);
        mDestinationsLayout = (LinearLayout)view.findViewById(R.id.layout_run_destinations);
        mDestination = (TextView)view.findViewById(R.id.txt_run_destination_msg);
        mCharge = (TextView)view.findViewById(R.id.txt_run_charge_msg);
        mButtonChargeRate = (Button)view.findViewById(R.id.btn_run_charge_rate);
        mButtonChargeRate.setOnClickListener(mRunChargeRateListener);
	    mButtonMap = (Button)view.findViewById(R.id.btn_run_map);
	    mButtonMap.setOnClickListener(mMapListener);
        mCustomerCharge = (TextView)view.findViewById(R.id.txt_run_customer_charge_msg);
        mCompanyCharge = (TextView)view.findViewById(R.id.txt_run_company_charge_msg);
        mChargeDetailLayout = (RelativeLayout)view.findViewById(R.id.layout_run_charge_detail);
        mChargeDetail = (TextView)view.findViewById(R.id.txt_run_charge_detail_msg);
        mChargeFeeLayout = (RelativeLayout)view.findViewById(R.id.layout_run_charge_fee);
        mChargeFee = (TextView)view.findViewById(R.id.txt_run_charge_fee_msg);
        mServiceChargeLayout = (RelativeLayout)view.findViewById(R.id.layout_run_service_charge);
        mServiceCharge = (TextView)view.findViewById(R.id.txt_run_service_charge_msg);
        mCouponChargeLayout = (RelativeLayout)view.findViewById(R.id.layout_run_coupon_charge);
        mCouponCharge = (TextView)view.findViewById(R.id.txt_run_coupon_charge_msg);
        mMileageChargeLayout = (RelativeLayout)view.findViewById(R.id.layout_run_mileage_charge);
        mMileageCharge = (TextView)view.findViewById(R.id.txt_run_mileage_charge_msg);
        mBalanceCharge = (TextView)view.findViewById(R.id.txt_run_balance_charge_msg);
        mCardPaymentLayout = (RelativeLayout)view.findViewById(R.id.layout_run_card_payment);
        mButtonCardPayment = (Button)view.findViewById(R.id.btn_run_card_payment);
        mButtonCardPayment.setOnClickListener(mCardPaymentListener);
        mCustomerLinenumberLayout = (RelativeLayout)view.findViewById(R.id.layout_run_customer_linenumber);
        mCustomerLinenumber = (TextView)view.findViewById(R.id.txt_run_custormerlinenumber_msg);
        mCenterLinenumber = (TextView)view.findViewById(R.id.txt_run_center_linenumber_msg);
        mRouteLinenumber = (TextView)view.findViewById(R.id.txt_run_route_linenumber_msg);
        mMemberName = (TextView)view.findViewById(R.id.txt_run_member_name_msg);
        mCallTypeLayout = (RelativeLayout)view.findViewById(R.id.layout_run_calltype);
        mCallType = (TextView)view.findViewById(R.id.txt_run_calltype_msg);
        mCustomerTypeLayout = (RelativeLayout)view.findViewById(R.id.layout_run_customertype);
        mCustomerType = (TextView)view.findViewById(R.id.txt_run_customertype_msg);
        mCustomerGrade = (TextView)view.findViewById(R.id.txt_run_customergrade_msg);
        mRouteDistanceLayout = (RelativeLayout)view.findViewById(R.id.layout_run_distance);
        mRouteDistance = (TextView)view.findViewById(R.id.txt_run_routedistance_msg);
        mMemoLayout = (RelativeLayout)view.findViewById(R.id.layout_run_memo);
        mMemo = (TextView)view.findViewById(R.id.txt_run_memo_msg);
        mSystemMessageLayout = (RelativeLayout)view.findViewById(R.id.layout_run_system_message);
        mSystemMessage = (TextView)view.findViewById(R.id.txt_run_system_message_msg);
        mGroupcallLayout = (LinearLayout)view.findViewById(R.id.layout_run_groupcall);
        mGroupCallTid = (TextView)view.findViewById(R.id.txt_run_groupcalltid_msg);
        mGroupcallDriversLayout = (LinearLayout)view.findViewById(R.id.layout_run_groupcall_drivers);
        mButtonAppPromotion = (Button)view.findViewById(R.id.btn_app_promotion);
        mButtonAppPromotion.setOnClickListener(mAppPromotionListener);
        mButtonCall = (Button)view.findViewById(R.id.btn_run_dial_customer);
        mButtonCall.setOnClickListener(mCallListener);
        mButtonCallCenter = (Button)view.findViewById(R.id.btn_run_dial_center);
        mButtonCallCenter.setOnClickListener(mCallCenterListener);
        mButtonCallRoute = (Button)view.findViewById(R.id.btn_run_dial_route);
        mButtonCallRoute.setOnClickListener(mCallRouteListener);
        mButtonCancel = (Button)view.findViewById(R.id.btn_run_cancel);
        mButtonCancel.setOnClickListener(mCancelListener);
        mButtonComplete = (Button)view.findViewById(R.id.btn_run_complete);
        mButtonComplete.setOnClickListener(mCompleteListener);
        ivAudioRecord = (ImageView) view.findViewById(R.id.ivAudioRecord);
        ivAudioRecord.setOnClickListener(mAudioRecordListener);

        mProgressBar = (ProgressBar) view.findViewById(R.id.run_progressbar);
        txtRecordTime = (TextView) view.findViewById(R.id.txtRecordTime);
        llRecordingStatus = (LinearLayout) view.findViewById(R.id.llRecordingStatus);

        imgTitle = (ImageView)view.findViewById(R.id.img_run_title);

        imgTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!isPlayMent) {
                        // A new MediaPlayer is created per announcement and released in its own
                        // completion callback, which also reopens the guard.
                        final MediaPlayer mp = MediaPlayer.create(mGlobalContext, R.raw.safe_ment);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                                isPlayMent = false;
                            }
                        });

                        mp.start();
                        isPlayMent = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mButtonRequestVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vehicle request itself is handled by MainActivity; 1 is the argument this
                // button passes.
                mainActivity.requestVehicleRequest(1);
            }
        });

        mButtonRequestVehicleEndPoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, EndPoiSettingActivity.class);
                // Starts the end-point setting screen with request code 10. The order refresh
                // after an end-point change is driven by changeRequestVehicleEndPoiReceiver below.
                startActivityForResult(intent, 10);
            }
        });

        // With an allocation already cached in the application, the view renders at once and the
        // order fields are filled without a network round trip. Otherwise they stay at their
        // defaults until onStart's request chain answers.
        if(mGlobalContext.mAllocationInfo != null) {
            mOrderSheetSEQ = mGlobalContext.mAllocationInfo.getOrderSheetSEQ();
            mOrderSheetWorkDate = mGlobalContext.mAllocationInfo.getOrderSheetWorkDate();
            mCustomerContract = mGlobalContext.mAllocationInfo.getCustomerContract();
            mCenterContract = mGlobalContext.mAllocationInfo.getCenterContract();
            mRouteContract = mGlobalContext.mAllocationInfo.getRouteContact();
            mCustomerRatingList = mGlobalContext.mAllocationInfo.getCustomerRatingList();
            mCustomerInfoCollect = mGlobalContext.mAllocationInfo.getCustomerInfoCollect();
            settingView(mGlobalContext.mAllocationInfo);
        }

        // The record button and status bar mirror TMobile.mIsRecording. When nothing is recording,
        // the time receiver is unregistered in case an earlier view left it registered; the
        // exception unregisterReceiver throws for an unregistered receiver is swallowed.
        if (!TMobile.mIsRecording) {
            ivAudioRecord.setImageResource(R.drawable.ico_rec_button);
            llRecordingStatus.setVisibility(View.GONE);

            try {
                getActivity().unregisterReceiver(recordInfoReceiver);
            } catch (Exception e) {}
        } else {
            ivAudioRecord.setImageResource(R.drawable.ico_stop_button);
            llRecordingStatus.setVisibility(View.VISIBLE);
            long longRunningHour = 0;
            long longRunningMin = 0;
            long longRunningSec = 0;

            // Elapsed whole seconds since TMobile.mRecStart, shown straight away so the label is
            // not empty before the first time broadcast. For example, 3725 s gives 1 h, (3725 %
            // 3600) / 60 = 2 min and 5 s, which prints "(01:02:05)".
            long lSec = (System.currentTimeMillis() - TMobile.mRecStart) / (1000);

            longRunningHour = lSec / 3600;
            longRunningMin = (lSec % 3600) / 60;
            longRunningSec = (lSec % 3600) % 60;
            txtRecordTime.setText(String.format(Locale.KOREA, "녹음 중... (%02d:%02d:%02d)", longRunningHour, longRunningMin, longRunningSec));

            // Registered on the host activity so recordInfoReceiver keeps the elapsed-time label
            // updated while recording continues.
            mainActivity.registerReceiver(recordInfoReceiver, new IntentFilter("MIRORO.AUDIO.RECORD.TIME"));
        }

        // Unregistering first, then registering in finally, means a receiver left from an earlier
        // view is not registered twice. The failure when it was not registered is ignored, and
        // registration happens either way.
        try {
            mainActivity.unregisterReceiver(changeRequestVehicleEndPoiReceiver);
        } catch (Exception e) {

        } finally {
            mainActivity.registerReceiver(changeRequestVehicleEndPoiReceiver, new IntentFilter("com.miroro.tmobile.change_request_vehicle_end_poi"));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only a visible fragment starts the order-info chain, so a fragment kept off-screen by
        // the pager sends nothing on start.
        if(isVisible()) {
            requestCurrentOrerInfo();
        }
    }

    /**
     * Starts a two-step load when no allocation is cached. CurrentOrderInfoRequest returns the
     * order's sequence and work date, and the handler then calls requestAllocationDetail with
     * them. With a cached allocation it only re-renders. The progress bar shown here is hidden by
     * the next handler message of any type.
     */
    public void requestCurrentOrerInfo() {
        if(mGlobalContext.mAllocationInfo == null) {
            mProgressBar.setVisibility(View.VISIBLE);

            // The socket write runs on its own thread so the UI thread does not block on the
            // network.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = mGlobalContext.getGson();
                    CurrentOrderInfoRequest request = new CurrentOrderInfoRequest(mGlobalContext.mDriverCode);
                    ProtocolMessage message = new ProtocolMessage(gson.toJson(request));
                    mSocket.write(message.toBytes());
                }
            }).start();
        } else {
            settingView(mGlobalContext.mAllocationInfo);
        }
    }

    /**
     * Public because the handler's order-info reply and the end-point-change receiver both use it
     * to fetch the full order. The reply replaces the cached allocation and re-renders.
     */
    public void requestAllocationDetail(int seq, String workDate) {
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                AllocationDetailRequest request = new AllocationDetailRequest(mGlobalContext.mDriverCode, seq, workDate);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(request));
                mSocket.write(message.toBytes());
            }
        }).start();
    }

    /**
     * The request is built on the background thread when it runs. It therefore picks up the rating
     * code, comment, gender and age the calling dialog set just before, plus the current
     * mAutoCallTime.
     */
    private void requestOrderComplete() {
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                OrderCompleteRequest request = new OrderCompleteRequest(mGlobalContext.mDriverCode, mOrderSheetWorkDate, mOrderSheetSEQ, mCustomerContract, mGlobalContext.mAutoCallTime, mCustomerRatingCode, mCustomerRatingComment, mGenderInfo, mAgeInfo);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(request));
                mSocket.write(message.toBytes());
            }
        }).start();
    }

    /**
     * First step of cancelling: fetches the cancel reasons. A successful reply opens
     * showCancelCodeListDialog, which later calls requestOrderCancel with the chosen code.
     */
    private void requestCancelCodeList() {
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                CancelCodeListRequest request = new CancelCodeListRequest(mGlobalContext.mDriverCode, mOrderSheetWorkDate, mOrderSheetSEQ);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(request));
                mSocket.write(message.toBytes());
            }
        }).start();
    }

    /**
     * Second step of cancelling: sends the selected mCancelCode with any rating chosen in the
     * report dialog.
     */
    private void requestOrderCancel() {
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                OrderCancelRequest request = new OrderCancelRequest(mGlobalContext.mDriverCode, mOrderSheetWorkDate, mOrderSheetSEQ, mCancelCode, mCustomerContract, mGlobalContext.mAutoCallTime, mCustomerRatingCode, mCustomerRatingComment);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(request));
                mSocket.write(message.toBytes());
            }
        }).start();
    }

    /**
     * Runs every socket reply on the handler's looper. It hides the progress bar first for every
     * message, including reconnect notices and distance text, so any reply ends the wait
     * indicator.
     */
    private class ReceiveHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            mProgressBar.setVisibility(View.INVISIBLE);
            switch (msg.what) {
                // A message with what 1 carries a ready-made string that is put straight into the
                // distance label.
                case 1:
                    String strMsg = (String)msg.obj;
                    mRouteDistance.setText(strMsg);
                    break;
                // Posted by onThrow when the socket reports "reconnected". A visible fragment
                // warns the driver and restarts the order-info chain, which sends a request again
                // only when no allocation is cached.
                case CommonMessageField.Type.RECONNECTED_COMPLETE:
                    if(isVisible()) {
                        Toast.makeText(mGlobalContext, R.string.str_toast_network_fail, Toast.LENGTH_LONG).show();
                        requestCurrentOrerInfo();
                    }
                    break;
                case CommonMessageField.Type.CURRENT_ORDER_INFO_RESPONSE:
                    CurrentOrderInfoResponse currentOrderInfoResponse = (CurrentOrderInfoResponse)msg.obj;
                    // Success 1 moves on to fetching the allocation detail. Success 0 means no
                    // current order: the cached allocation and auto-call time are cleared, the
                    // driver goes back to WAIT, and the pager switches to the order list. Any
                    // other value is ignored.
                    if(currentOrderInfoResponse.getSuccessYN() == 1) {
                        requestAllocationDetail(currentOrderInfoResponse.getOrderSheetSEQ(), currentOrderInfoResponse.getOrderSheetWorkDate());
                    } else if(currentOrderInfoResponse.getSuccessYN() == 0) {
                        mGlobalContext.mAllocationInfo = null;
                        mGlobalContext.mAutoCallTime = -1;

                        // -1 is the "no auto-call time" value this class writes to both memory and
                        // preferences. commit writes synchronously, so the stored value is updated
                        // before the toast.
                        preferences.edit().putInt("auto_call_time", -1).commit();
                        Toast.makeText(mGlobalContext, currentOrderInfoResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                        mGlobalContext.mDriverCondition = CommonMessageField.DriverCondition.WAIT;
                        mainActivity.mViewPagerAdapter.setOrderListFragment();
                    }
                    break;
                case CommonMessageField.Type.ALLOCATION_DETAIL_RESPONSE:
                    AllocationDetailResponse allocationDetailResponse = (AllocationDetailResponse)msg.obj;
                    // On success the response becomes the app-wide cached allocation, and its
                    // identifiers and contacts are copied into the fields every later request and
                    // dial button reads.
                    if(allocationDetailResponse.getSuccessYN() == 1) {
                        mGlobalContext.mAllocationInfo = allocationDetailResponse;
                        mOrderSheetSEQ = allocationDetailResponse.getOrderSheetSEQ();
                        mOrderSheetWorkDate = allocationDetailResponse.getOrderSheetWorkDate();
                        mCustomerContract = allocationDetailResponse.getCustomerContract();
                        mCenterContract = allocationDetailResponse.getCenterContract();
                        mRouteContract = allocationDetailResponse.getRouteContact();
                        mCustomerRatingList = allocationDetailResponse.getCustomerRatingList();
                        mCustomerInfoCollect = allocationDetailResponse.getCustomerInfoCollect();
                        settingView(allocationDetailResponse);
                    } else if(allocationDetailResponse.getSuccessYN() == 0) {
                        mGlobalContext.mAllocationInfo = null;
                        mGlobalContext.mAutoCallTime = -1;

                        if(mCustomerRatingList != null) mCustomerRatingList.clear();
                        mCustomerRatingList = null;

                        preferences.edit().putInt("auto_call_time", -1).commit();
                        Toast.makeText(mGlobalContext, allocationDetailResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                        mGlobalContext.mDriverCondition = CommonMessageField.DriverCondition.WAIT;
                        mainActivity.mViewPagerAdapter.setOrderListFragment();
                    }
                    break;
                case CommonMessageField.Type.ORDER_COMPLETE_RESPONSE:
                    OrderCompleteResponse orderCompleteResponse = (OrderCompleteResponse)msg.obj;
                    // The driver condition from the reply is applied whether or not completion
                    // succeeded.
                    mGlobalContext.mDriverCondition = orderCompleteResponse.getDriverCondition();
                    // The order is torn down when the server reports LEAVE or success. A running
                    // recording is stopped by broadcasting RecStatus 1, the same extra the record
                    // button uses to stop.
                    if (orderCompleteResponse.getDriverCondition().equals(CommonMessageField.DriverCondition.LEAVE) || orderCompleteResponse.getSuccessYN() == 1) {
                        if (TMobile.mIsRecording) {
                            Intent i = new Intent("MIRORO.AUDIO.RECORD");
                            i.putExtra("RecStatus", 1);
                            getActivity().sendBroadcast(i);
                        }

                        mGlobalContext.mAllocationInfo = null;
                        mGlobalContext.mAutoCallTime = -1;

                        if(mCustomerRatingList != null) mCustomerRatingList.clear();
                        mCustomerRatingList = null;

                        preferences.edit().putInt("auto_call_time", -1).commit();
                        mainActivity.mViewPagerAdapter.setOrderListFragment();
                    }
                    // The server's message is toasted in every outcome. Clearing isWorkComplete
                    // lets the check dialog send again after a failed attempt.
                    Toast.makeText(mGlobalContext, orderCompleteResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();

                    isWorkComplete = false;
                    break;
                case CommonMessageField.Type.CANCEL_CODE_LIST_RERSPONSE:
                    final CancelCodeListResponse cancelListResponse = (CancelCodeListResponse)msg.obj;
                    // Success opens the reason picker. On failure the cancel code is nulled and
                    // the message toasted. If the reply carries a non-empty phone number, the
                    // driver is offered a call to it.
                    if(cancelListResponse.getSuccessYN() == 1) {
                        showCancelCodeListDialog(cancelListResponse.getDialogTitle(), cancelListResponse.getCancelCodeList());
                    } else if(cancelListResponse.getSuccessYN() == 0) {
                        mCancelCode = null;
                        Toast.makeText(mGlobalContext, cancelListResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                        if(cancelListResponse.getCancelRequestTel().length() > 0) {
                            new AlertDialog.Builder(getAttachActivity())
                                    .setMessage("취소요청을 위해 전화를 거시겠습니까?")
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Uri uri = Uri.parse("tel:" + cancelListResponse.getCancelRequestTel());
                                            // ACTION_CALL places the call directly instead of
                                            // opening the dialer, which requires the CALL_PHONE
                                            // permission.
                                            Intent intent = new Intent(Intent.ACTION_CALL, uri);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                    break;
                case CommonMessageField.Type.ORDER_CANCEL_RESPONSE:
                    OrderCancelResponse orderCancelResponse = (OrderCancelResponse)msg.obj;
                    // The driver condition and the toast are applied before success is checked, so
                    // they show on failure too.
                    mGlobalContext.mDriverCondition = orderCancelResponse.getDriverCondition();
                    Toast.makeText(mGlobalContext, orderCancelResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                    if(orderCancelResponse.getSuccessYN() == 1) {
                        if (TMobile.mIsRecording) {
                            Intent i = new Intent("MIRORO.AUDIO.RECORD");
                            i.putExtra("RecStatus", 1);
                            getActivity().sendBroadcast(i);
                        }

                        mGlobalContext.mAllocationInfo = null;
                        mGlobalContext.mAutoCallTime = -1;

                        preferences.edit().putInt("auto_call_time", -1).commit();

                        ArrayList<String> smsList = orderCancelResponse.getAllocationSMSList();
                        // SMS forwarding needs the share flag at 1 and both a receiving number and
                        // a message list. Each list entry goes out as a separate SMS through
                        // MainActivity.sendSMS.
                        if (orderCancelResponse.getShareSMS() == 1 && (orderCancelResponse.getReceivePhoneNumber() != null) && (smsList != null)) {
                            for (String sms : smsList) {
                                mainActivity.sendSMS(orderCancelResponse.getReceivePhoneNumber(), sms);
                            }
                        }

                        mainActivity.mViewPagerAdapter.setOrderListFragment();
                    } else {
                        // A refused cancel keeps the order, but the cached allocation takes the
                        // reply's state flag. The next settingView call then shows the matching
                        // cancel-request banner, and the cancel code is cleared.
                        mGlobalContext.mAllocationInfo.setStateFlag(orderCancelResponse.getStateFlag());
                        mCancelCode = null;
                    }
                    break;
                case CommonMessageField.Type.TIME_CHARGE_RESPONSE:
                    final TimeChargeResponse timeChargeResponse = (TimeChargeResponse)msg.obj;
                    // A successful time-charge reply opens the completion check dialog, with its
                    // receipt text, only when the reply's type is 2. Other successful types
                    // produce no UI, and failures toast the server message.
                    if(timeChargeResponse.getSuccessYN() == 1) {
                        if(timeChargeResponse.getTimeChargeType() == 2) {
                            showCompleteCheckDialog(timeChargeResponse.getReceiptInfo());
                        }
                    } else {
                        Toast.makeText(mGlobalContext, timeChargeResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                //요금변경요청 서버 응답
                case CommonMessageField.Type.CHARGE_RATE_RESPONSE:
                    final ChargeRateResponse chargeRateResponse = (ChargeRateResponse)msg.obj;
                    // The result flag does not change what is shown: a non-blank message is
                    // toasted in either case and a blank one is dropped.
                    if(chargeRateResponse.isResultYN() == true) {
                        if(!chargeRateResponse.getResultMessage().trim().isEmpty()) {
                            Toast.makeText(mGlobalContext, chargeRateResponse.getResultMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if(!chargeRateResponse.getResultMessage().trim().isEmpty()) {
                            Toast.makeText(mGlobalContext, chargeRateResponse.getResultMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
            return true;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops new replies from posting work into a view that is being torn
        // down.
        mSocket.unregisterSocketListener(this);

        // Both receivers are unregistered in one try, and exceptions for receivers that were never
        // registered are ignored. The end-POI receiver, always registered by onCreateView, goes
        // first, so the record-time receiver's throw when no recording runs cannot skip it.
        try {
            mainActivity.unregisterReceiver(changeRequestVehicleEndPoiReceiver);
            mainActivity.unregisterReceiver(recordInfoReceiver);
        } catch (Exception e) {}
        super.onDestroyView();
    }

    /**
     * Connection open and close need no handling here; reconnection is signalled through onThrow
     * instead.
     */
    @Override
    public void onConnect(AbstractSocket socket) {

    }

    @Override
    public void onClose(AbstractSocket socket) {

    }

    @Override
    public void onThrow(AbstractSocket socket, Throwable e) {
        // Only a throwable whose message is exactly "reconnected" has an effect; every other error
        // is ignored by this fragment.
        if(e != null && "reconnected".equals(e.getMessage())) {
	        mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
        }
    }

    @Override
    public void onReceive(AbstractSocket socket, final ProtocolMessage message) {
        // Each reply is parsed on a new thread. The JSON is read once as AbstractMessage to get
        // its type, then again into the concrete response class. Message.obtain ties the object to
        // mHandler with the type as what. Types not listed are dropped without a message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                String json = message.toString();
                AbstractMessage abstractMessage = gson.fromJson(json, AbstractMessage.class);
                if(abstractMessage.getType() == CommonMessageField.Type.CURRENT_ORDER_INFO_RESPONSE) {
                    CurrentOrderInfoResponse currentOrderInfoResponse = gson.fromJson(json, CurrentOrderInfoResponse.class);
                    Message msg = Message.obtain(mHandler, abstractMessage.getType(), currentOrderInfoResponse);
                    mHandler.sendMessage(msg);
                } else if(abstractMessage.getType() == CommonMessageField.Type.ALLOCATION_DETAIL_RESPONSE) {
                    AllocationDetailResponse allocationDetailResponse = gson.fromJson(json, AllocationDetailResponse.class);
                    Message msg = Message.obtain(mHandler, abstractMessage.getType(), allocationDetailResponse);
                    mHandler.sendMessage(msg);
                } else if(abstractMessage.getType() == CommonMessageField.Type.ORDER_COMPLETE_RESPONSE) {
                    OrderCompleteResponse orderCompleteResponse = gson.fromJson(json, OrderCompleteResponse.class);
                    Message msg = Message.obtain(mHandler, abstractMessage.getType(), orderCompleteResponse);
                    mHandler.sendMessage(msg);
                } else if(abstractMessage.getType() == CommonMessageField.Type.CANCEL_CODE_LIST_RERSPONSE) {
                    CancelCodeListResponse cancelCodeListResponse = gson.fromJson(json, CancelCodeListResponse.class);
                    Message msg = Message.obtain(mHandler, abstractMessage.getType(), cancelCodeListResponse);
                    mHandler.sendMessage(msg);
                } else if(abstractMessage.getType() == CommonMessageField.Type.ORDER_CANCEL_RESPONSE) {
                    OrderCancelResponse orderCancelResponse = gson.fromJson(json, OrderCancelResponse.class);
                    Message msg = Message.obtain(mHandler, abstractMessage.getType(), orderCancelResponse);
                    mHandler.sendMessage(msg);
                } else if(abstractMessage.getType() == CommonMessageField.Type.TIME_CHARGE_RESPONSE) {
                    TimeChargeResponse timeChargeResponse = gson.fromJson(json, TimeChargeResponse.class);
                    Message msg = Message.obtain(mHandler, abstractMessage.getType(), timeChargeResponse);
                    mHandler.sendMessage(msg);
                } else if(abstractMessage.getType() == CommonMessageField.Type.CHARGE_RATE_RESPONSE) {
                    ChargeRateResponse chargeRateResponse = gson.fromJson(json, ChargeRateResponse.class);
                    Message msg = Message.obtain(mHandler, abstractMessage.getType(), chargeRateResponse);
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public int onSelect(AbstractSocket socket, Selector selector) {
        // Returns 0 and does nothing with the selector.
        return 0;
    }

    /**
     * Renders the whole order from one allocation detail. Each section sets its own visibility in
     * both branches, so re-rendering with a different order hides sections the new one lacks. It
     * is called from onCreateView, requestCurrentOrerInfo and the allocation-detail reply.
     */
    private void settingView(AllocationDetailResponse allocationDetailResponse) {
        //취소 요청 상태 표시
	    if(allocationDetailResponse.getStateFlag().equals("90")) { //취소요청
	    	mCancelRequestState.setText("취소요청 중\n해피콜 진행중이니 잠시 대기하세요.");
	    	mCancelRequestState.setBackgroundColor(Color.parseColor("#C0392B"));
	    	mCancelRequestState.setVisibility(View.VISIBLE);
	    } else if(allocationDetailResponse.getStateFlag().equals("92")) { //취소불가
		    mCancelRequestState.setText("취소요청 불가\n고객님께 다시 전화 하세요.");
		    mCancelRequestState.setBackgroundColor(Color.parseColor("#00CC00"));
		    mCancelRequestState.setVisibility(View.VISIBLE);
	    } else {
		    mCancelRequestState.setVisibility(View.GONE);
	    }

        // "#,##0" groups thousands with commas, so a charge of 15000 prints as "15,000" before "원"
        // is appended. mRunChargeRateListener parses this text back.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0");

        //콜타입 정보
        if(allocationDetailResponse.getCallProperty().length() > 0) {
            mCallTypeLayout.setVisibility(View.VISIBLE);
            mCallType.setText(allocationDetailResponse.getCallProperty());
        } else {
            mCallTypeLayout.setVisibility(View.GONE);
        }

        //고객유형 정보
        if(!allocationDetailResponse.getCustomerType().equals("")) {
            mCustomerTypeLayout.setVisibility(View.VISIBLE);
            mCustomerType.setText(allocationDetailResponse.getCustomerType());
        } else {
            mCustomerTypeLayout.setVisibility(View.GONE);
        }

        //출발지
        mDeparture.setText(allocationDetailResponse.getStartPOIName());

        //목적지
        mDestination.setText(allocationDetailResponse.getEndPOIName());
        // An empty end POI code shows the end-point setting button. Otherwise it is made INVISIBLE
        // rather than GONE, so the row keeps its layout space.
        if(allocationDetailResponse.getEndPOICode().equals("")) {
            mButtonRequestVehicleEndPoi.setVisibility(View.VISIBLE);
        } else {
            mButtonRequestVehicleEndPoi.setVisibility(View.INVISIBLE);
        }

        //요금
        mCharge.setText(decimalFormat.format(allocationDetailResponse.getCharge()) + "원");
        mCustomerCharge.setText(decimalFormat.format(allocationDetailResponse.getCustomerCharge()) + "원");
        mCompanyCharge.setText(decimalFormat.format(allocationDetailResponse.getCompanyCharge()) + "원");
        mChargeDetail.setText(allocationDetailResponse.getChargeDetail());
        if(allocationDetailResponse.getChargeDetail().equals("")) {
            mChargeDetailLayout.setVisibility(View.GONE);
        } else {
            mChargeDetailLayout.setVisibility(View.VISIBLE);
        }

        //요금정산
        mBalanceCharge.setText(decimalFormat.format(allocationDetailResponse.getChargeBalance()) + "원");

        //현장결제 버튼 사용 가능
        if(allocationDetailResponse.isCardPaymentYN()) {
            mCardPaymentLayout.setVisibility(View.VISIBLE);
        } else {
            mCardPaymentLayout.setVisibility(View.GONE);
        }

        //고객연락처
        String customerNumberString = "";
        // The label prefers the customer shortcut when one is set, but the dial button always
        // calls mCustomerContract.
        if (TextUtils.isEmpty(allocationDetailResponse.getCustomerShortcut())) {
            customerNumberString = allocationDetailResponse.getCustomerContract();
        } else {
            customerNumberString = allocationDetailResponse.getCustomerShortcut();
        }

        mCustomerLinenumber.setText(convertToLineNumberFormat(customerNumberString));
        //콜센터 연락처
        mCenterLinenumber.setText(convertToLineNumberFormat(allocationDetailResponse.getCenterContract()));
        // The centre number text is set in any case, and the flag only controls whether it is
        // shown.
        if(allocationDetailResponse.getCenterContractYN() == true) {
            mCenterLinenumber.setVisibility(View.VISIBLE);
        } else {
            mCenterLinenumber.setVisibility(View.GONE);
        }
        //목변/경유 처리 연락처
        mRouteLinenumber.setText(convertToLineNumberFormat(allocationDetailResponse.getRouteContact()));
        //고객명
        mMemberName.setText(allocationDetailResponse.getMemberName());
        //고객등급
        mCustomerGrade.setText(allocationDetailResponse.getCustomerGrade());
        //메모
        if(allocationDetailResponse.getMemo() != null && allocationDetailResponse.getMemo().length() > 0) {
            mMemoLayout.setVisibility(View.VISIBLE);
            mMemo.setText(allocationDetailResponse.getMemo());
        } else {
            mMemoLayout.setVisibility(View.GONE);
        }
        //메시지
        if(allocationDetailResponse.getSystemMessage() != null && allocationDetailResponse.getSystemMessage().length() > 0) {
            mSystemMessageLayout.setVisibility(View.VISIBLE);
            mSystemMessage.setText(allocationDetailResponse.getSystemMessage());
        } else {
            mSystemMessageLayout.setVisibility(View.GONE);
        }

        //경유지
        if(allocationDetailResponse.getViaYN() == 1) {
            mDestinationsLayout.setVisibility(View.VISIBLE);
            mDestinationsLayout.removeAllViews();

            for(ViaData viaData : allocationDetailResponse.getViaList()){
                View viewChild = LayoutInflater.from(mGlobalContext).inflate(R.layout.item_child_destinations_list_orderquery, null);
                ((TextView)viewChild.findViewById(R.id.txt_orderquery_child_destinations_msg)).setText(viaData.getViaPOIName());
                mDestinationsLayout.addView(viewChild);
            }
        } else {
            mDestinationsLayout.setVisibility(View.GONE);
        }

        //그룹콜
        if(allocationDetailResponse.getGroupcallYN() == 1) {
            mGroupcallLayout.setVisibility(View.VISIBLE);
            // The heading joins the sequence and the count, e.g. sequence 3 with count 4 gives
            // "T3(4)".
            mGroupCallTid.setText("T" + String.valueOf(allocationDetailResponse.getGroupcallSeq()) + "(" + String.valueOf(allocationDetailResponse.getGroupcallCount()) + ")");
            mGroupcallDriversLayout.removeAllViews();
            for (GroupCallData groupCallData : allocationDetailResponse.getGroupCallList()) {
                // Group members with a null or one-character phone number get no row at all.
                if(groupCallData.getPhoneNumber() != null
                        && groupCallData.getPhoneNumber().length() > 1) {
                    View viewChild = LayoutInflater.from(mGlobalContext).inflate(R.layout.item_child_groupcall_list_orderquery, null);
                    ((TextView) viewChild.findViewById(R.id.txt_orderquery_child_groupcall_tid)).setText("T" + groupCallData.getGroupcallSeq());
                    ((TextView) viewChild.findViewById(R.id.txt_orderquery_child_groupcall_shortcut)).setText(groupCallData.getShortCut());
                    ((TextView) viewChild.findViewById(R.id.txt_orderquery_child_groupcall_linenumber)).setText(convertToLineNumberFormat(groupCallData.getPhoneNumber()));

                    Button btnGroupCallDial = (Button) viewChild.findViewById(R.id.btn_groupcall_dial_driver);
                    // The row whose sequence equals the allocation's own group sequence hides its
                    // dial button. Other rows store their sequence in the button tag, which
                    // mDriverCallListener reads back.
                    if (allocationDetailResponse.getGroupcallSeq() == groupCallData.getGroupcallSeq()) {
                        btnGroupCallDial.setVisibility(View.GONE);
                    } else {
                        btnGroupCallDial.setTag(groupCallData.getGroupcallSeq());
                        btnGroupCallDial.setOnClickListener(mDriverCallListener);
                    }
                    mGroupcallDriversLayout.addView(viewChild);
                }
            }
        } else {
            mGroupcallLayout.setVisibility(View.GONE);
        }

        //목적지와의 거리
        double dblLa = allocationDetailResponse.getEndLatitude();
        double dblLo = allocationDetailResponse.getEndLongitude();
        Location mLocation = mGlobalContext.getLocationInfoManager().getCurrentLocation();
        // A latitude or longitude of exactly 0 counts as "no destination", as does an unknown
        // current location. The distance is straight-line, and a value like 1234.7 m is truncated
        // to "직선 약 1234m".
        if((dblLa != 0) && (dblLo != 0) && (mLocation != null)) {

            mRouteDistanceLayout.setVisibility(View.VISIBLE);
            // Copying mLocation gives the destination point the same provider before its
            // coordinates are overwritten.
            Location endLocation = new Location(mLocation);
            endLocation.setLatitude(dblLa);
            endLocation.setLongitude(dblLo);
            float distance = mLocation.distanceTo(endLocation);
            String strDistanceMessage = "직선 약 " + String.valueOf((int) distance) + "m";
            mRouteDistance.setText(strDistanceMessage);
        } else {
            mRouteDistanceLayout.setVisibility(View.GONE);
        }

        // The promotion button shows the server-supplied text only when the flag is true.
        if(allocationDetailResponse.getAppPromotionYN() == true) {
            mButtonAppPromotion.setVisibility(View.VISIBLE);
            mButtonAppPromotion.setText(allocationDetailResponse.getAppPromotionText());
        } else {
            mButtonAppPromotion.setVisibility(View.GONE);
        }
    }

    /**
     * Formats with dashes: 10+ characters split as first 3, middle, last 4 ("01012345678" gives
     * "010-1234-5678", "0212345678" gives "021-234-5678"). Shorter ones split after 4 ("15881234"
     * gives "1588-1234"). Null or empty gives "".
     */
    private String convertToLineNumberFormat(String number) {
        StringBuilder string = new StringBuilder();
        if(!TextUtils.isEmpty(number)) {
            if (number.length() >= 10) {
                string.append(number.substring(0, 3)).append("-").append(number.substring(3, number.length() - 4)).append("-").append(number.substring(number.length() - 4));
            } else {
                string.append(number.substring(0, 4)).append("-").append(number.substring(4));
            }
        }
        return string.toString();
    }

    /**
     * 고객에게 전화 걸기
     * **/
    private void callToCustomer() {
        // The customer number is only dialled when it has at least 10 characters; the centre and
        // route numbers below need 8. Shorter numbers make the tap do nothing.
        if(mCustomerContract != null && (!mCustomerContract.equals("") && mCustomerContract.length() >= 10)) {
            Uri uri = Uri.parse("tel:" + mCustomerContract);
            Intent it = new Intent(Intent.ACTION_CALL, uri);
            startActivity(it);
        }
    }
    // 콜센터에 전화 걸기
    private void callToCenter() {
        if(mCenterContract != null && (!mCenterContract.equals("") && mCenterContract.length() >= 8)) {
            Uri uri = Uri.parse("tel:" + mCenterContract);
            Intent it = new Intent(Intent.ACTION_CALL, uri);
            startActivity(it);
        }
    }
    // 목적지/경유지 처리 번호로 전화 걸기
    private void callToRoute() {
        if(mRouteContract != null&& (!mRouteContract.equals("") && mRouteContract.length() >= 8)) {
            Uri uri = Uri.parse("tel:" + mRouteContract);
            Intent it = new Intent(Intent.ACTION_CALL, uri);
            startActivity(it);
        }
    }

    /**
     * Scans the cached group list for the tapped sequence, so the last matching entry with a
     * number of at least 10 characters wins. Rows are shown for numbers longer than 1 character,
     * so a row with a shorter number dials nothing.
     */
    private void callToGroupDriver(int driverSeq) {
        String strPhoneNumber = null;
        if(mGlobalContext.mAllocationInfo != null && mGlobalContext.mAllocationInfo.getGroupCallList() != null) {
            for(GroupCallData groupCallData : mGlobalContext.mAllocationInfo.getGroupCallList()) {
                if(groupCallData.getGroupcallSeq() == driverSeq
                	&& groupCallData.getPhoneNumber() != null
                    && groupCallData.getPhoneNumber().length() >= 10) {
                    strPhoneNumber = groupCallData.getPhoneNumber();
                }
            }
        }

        if(strPhoneNumber != null) {
            Uri uri = Uri.parse("tel:" + strPhoneNumber);
            Intent it = new Intent(Intent.ACTION_CALL, uri);
            startActivity(it);
        }
    }


    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestCancelCodeList();
        }
    };

    private View.OnClickListener mCompleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An allocation with a time-charge type above 0 sends a time-charge request with flag
            // 2, whose reply opens the check dialog with a receipt. Otherwise the customer-info
            // dialog or the plain check dialog opens directly.
            if(mGlobalContext.mAllocationInfo != null && mGlobalContext.mAllocationInfo.getTimeChargeType() > 0) {
                requestTimeCharge(2);
            } else {
                if(mCustomerInfoCollect == 1) {
                    showCustomerInfoComeleteDialog();
                } else {
                    showCompleteCheckDialog("");
                }
            }
        }
    };

    private View.OnClickListener mAudioRecordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Start and stop go out as the same broadcast action, with RecStatus 0 to start and 1
            // to stop. The icon, status bar and time receiver switch at once without waiting for a
            // reply, and this listener reads but never sets TMobile.mIsRecording.
            Intent i = new Intent("MIRORO.AUDIO.RECORD");

            if (!TMobile.mIsRecording) {
                i.putExtra("RecStatus", 0);
                getActivity().sendBroadcast(i);

                ivAudioRecord.setImageResource(R.drawable.ico_stop_button);
                llRecordingStatus.setVisibility(View.VISIBLE);
                getActivity().registerReceiver(recordInfoReceiver, new IntentFilter("MIRORO.AUDIO.RECORD.TIME"));
                Log.v("SPG", "Record Start");
            } else {
                i.putExtra("RecStatus", 1);
                getActivity().sendBroadcast(i);

                ivAudioRecord.setImageResource(R.drawable.ico_rec_button);
                llRecordingStatus.setVisibility(View.GONE);
                getActivity().unregisterReceiver(recordInfoReceiver);
                Log.v("SPG", "Record Stop");
            }
        }
    };

	private View.OnClickListener mAppPromotionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mainActivity.requestAppPromotion();
		}
	};

    private View.OnClickListener mCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callToCustomer();
        }
    };

    private View.OnClickListener mCallCenterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The confirmation has only a positive button; back or an outside tap dismisses it
            // without calling.
            new AlertDialog.Builder(getAttachActivity())
                    .setMessage("접수센터로 전화를 거시겠습니까?")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            callToCenter();
                        }
                    })
                    .show();
        }
    };

    private View.OnClickListener mCallRouteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(getAttachActivity())
                    .setMessage("목변/경유 처리 전화를 거시겠습니까?")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            callToRoute();
                        }
                    })
                    .show();
        }
    };

    private View.OnClickListener mDriverCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer group sequence that settingView stored on the button.
            int driverSeq = (Integer)v.getTag();
            callToGroupDriver(driverSeq);
        }
    };

    private View.OnClickListener mRunChargeRateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Recovers the charge in thousands from the formatted label: "15,000원" becomes
            // "15000원", then the digits before "원" give 15000 / 1000 = 15.
            String str = mCharge.getText().toString().replace(",", "");
            int charge = Integer.parseInt(str.substring(0, str.indexOf("원"))) / 1000;

            View tpDialogView = mainActivity.getLayoutInflater().inflate(R.layout.customdialog_rage, null ,false);
            final EditText editText = (EditText)tpDialogView.findViewById(R.id.edit_customdialog_input);
            editText.setText(Integer.toString(charge));

            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle("요금변경요청")
                    .setView(tpDialogView)
                    .setPositiveButton("기사<->고객변경", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                            // The confirmation shows the entered thousands with ",000" appended,
                            // so entering 15 reads as "15,000원".
                            builder.setTitle("요금변경요청")
                                    .setMessage("정말 요금을 " + editText.getText() + ",000" + "원으로 변경하시겠습니까?\n * 고객님에게 알림톡이 전송되며 고객님이 확인하신 후 요금이 변경됩니다.")
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The field is in thousands: "15" requests 15000.
                                            // Option 0 is sent from the "기사<->고객변경" path, and 1
                                            // from the "상황실<->고객변경" path below. An empty field
                                            // sends nothing.
                                            try {
                                                int chargeRate = Integer.parseInt(editText.getText().toString()) * 1000;
                                                requestChargeRate(chargeRate, 0);
                                            } catch (NumberFormatException e) {
                                                Toast.makeText(mGlobalContext, "요금을 입력해주세요.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            builder.create().show();
                        }
                    })
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setNeutralButton("상황실<->고객변경", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                            builder.setTitle("요금변경요청")
                                    .setMessage("정말 요금을 " + editText.getText() + ",000" + "원으로 변경하시겠습니까?\n * 상황실에서 고객님에게 연락하여 요금확인 후 변경됩니다. ")
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                int chargeRate = Integer.parseInt(editText.getText().toString()) * 1000;
                                                requestChargeRate(chargeRate, 1);
                                            } catch (NumberFormatException e) {
                                                Toast.makeText(mGlobalContext, "요금을 입력해주세요.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            builder.create().show();
                        }
                    });

            builder.create().show();
        }
    };

	/**
	 * TMap 앱을 이용한 길찾기 기능
	 */
	private View.OnClickListener mMapListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Route guidance runs only on API 23 or later, and only when the application has
			// recorded a successful TMap authentication.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				TMapTapi tmaptapi = new TMapTapi(mainActivity);

				if(mGlobalContext.mIsTMapAuthentication) {
					try {
						boolean isTmapApp = tmaptapi.isTmapApplicationInstalled();
						if(isTmapApp) {
							if ( mGlobalContext.mAllocationInfo != null ) {
								AllocationDetailResponse response = mGlobalContext.mAllocationInfo;

								double rStX; // 출발지 x 좌표.
								double rStY; // 출발지 y 좌표.
								double rGoX; // 도착지 x 좌표.
								double rGoY; // 도착지 y 좌표.

								// The route keys take X as longitude and Y as latitude for both
								// the start and the destination.
								rStX = response.getStartLongitude();
								rStY = response.getStartLatitude();
								rGoX = response.getEndLongitude();
								rGoY = response.getEndLatitude();

								HashMap<String,String> pathInfo = new HashMap<String,String>();
								pathInfo.put("rStName"		,response.getStartPOIName()); //출발지 명칭.(String 가능)
								pathInfo.put("rStX"			,String.valueOf(rStX)); //출발지 X 좌표. (String 가능)
								pathInfo.put("rStY"			,String.valueOf(rStY)); //출발지 Y 좌표. (String 가능)
								// Via points are numbered from 1 in list order. Two vias produce
								// rV1Name/rV1X/rV1Y and rV2Name/rV2X/rV2Y, with the name prefixed
								// by its number.
								int index = 1;
								for ( ViaData viaData : response.getViaList() ) {
									pathInfo.put("rV" + index + "Name", "[경유" + index + "]" + viaData.getViaPOIName());
									pathInfo.put("rV" + index + "X", String.valueOf(viaData.getViaLongitude()));
									pathInfo.put("rV" + index + "Y", String.valueOf(viaData.getViaLatitude()));
									index++;
								}
								pathInfo.put("rGoName"		,response.getEndPOIName()); 		//도착지 명칭.(String 가능)
								pathInfo.put("rGoX"			,String.valueOf(rGoX)); 		//도착지 X 좌표. (String 가능)
								pathInfo.put("rGoY"			,String.valueOf(rGoY)); 		//도착지 Y 좌표. (String 가능)
								tmaptapi.invokeRoute(pathInfo);

								Toast.makeText(mainActivity, "고객님에게 출발지/경유지/도착지를 꼭 다시 확인해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
							} else {
								// Without a cached allocation the app is only opened, with no
								// route.
								tmaptapi.invokeTmap();
							}
						} else {
							// When the app is not installed, the first download address from
							// TMapTapi is opened with ACTION_VIEW. An empty list only shows a
							// toast.
							ArrayList<String> timapDownUrl = tmaptapi.getTMapDownUrl();
							if ( timapDownUrl.size() > 0 ) {
								Uri uri = Uri.parse(timapDownUrl.get(0));
								Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(downloadIntent);
							} else {
								Toast.makeText(mainActivity, "다운로드 경로를 확인할 수 없습니다.\n다시 시도해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
							}
						}
					} catch (Exception e) {
						// Any exception from the TMap calls is reported in a toast together with
						// its message and does not propagate.
						Toast.makeText(mainActivity, "오류가 발생하였습니다.\n" + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mainActivity, "TMapApi 인증에 실패하여 길찾기를 실행할 수 없습니다.", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mainActivity, "길찾기는 Android 6.0 (API 레벨 23) 이상 버전에서만 사용하실 수 있습니다.", Toast.LENGTH_LONG).show();
			}
		}
	};

    /**
     * 현장결제 버튼 클릭
     */
    private View.OnClickListener mCardPaymentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

	        // On-site card payment needs API 21 or later and is handed to MainActivity with
	        // argument 1.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        mainActivity.cardPayment(1);
	        } else {
		        Toast.makeText(mainActivity, "현장결제는 Android 5.0 (API 레벨 21) 이상 버전에서만 사용하실 수 있습니다.", Toast.LENGTH_LONG).show();
	        }
        }
    };

    /**
     * A non-empty receipt means the dialog was reached through a time-charge reply. The receipt
     * then sits above the standard message, and backing out sends a time-charge request with flag
     * 1. "예" is guarded by isWorkComplete and a single-click listener, so one complete request is
     * sent per response.
     */
    private void showCompleteCheckDialog(final String strReceiptInfo) {
        String strDialogMesage = "";
        if(strReceiptInfo.equals("") == false) {
            strDialogMesage += strReceiptInfo;
            strDialogMesage += "\n\n";
        }
        strDialogMesage += this.getResources().getString(R.string.dialog_run_msg_complete);

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.AlertTheme);
        builder.setMessage(strDialogMesage)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling clears any rating so a later completion does not reuse it.
                        mCustomerRatingCode = "";
                        mCustomerRatingComment = "";
                        if(strReceiptInfo.equals("") == false) {
                            requestTimeCharge(1);
                        }
                    }
                })
                .setPositiveButton("예", new OnDialogSingleClickListener() {
                    @Override
                    public void onDialogSingleClick(DialogInterface dialog, int which) {
                        if(isWorkComplete == false) {
                            isWorkComplete = true;
                            mCustomerRatingCode = "";
                            mCustomerRatingComment = "";
                            requestOrderComplete();
                        }
                    }
                })
                .setNeutralButton("불량고객", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mCustomerRatingList != null && mCustomerRatingList.size() > 0) {
                            // The rating dialog type tells it where it came from: 1 is completion
                            // without a receipt and 2 is completion after a time-charge receipt.
                            // Type 2 makes cancelling the report send the flag-1 time-charge
                            // request.
                            int type = 1;
                            if (strReceiptInfo.equals("") == false) {
                                type = 2;
                            }
                            showRatingListDialog(type);
                        } else {
                            // With no rating list loaded, a flag-1 time-charge request is sent and
                            // the driver is told to retry.
                            requestTimeCharge(1);
                            Toast.makeText(mainActivity, "(신고유형 로딩실패)잠시후 재시도하세요", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Using cancel rather than dismiss fires the OnCancelListener, so "아니오"
                        // runs the same reset and time-charge path as the back key.
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Both spinners start at position 0, which counts as "not chosen". "예" only sends the
     * completion when gender and age are both above 0; otherwise it toasts and the dialog still
     * closes, so the complete button must be pressed again.
     */
    private void showCustomerInfoComeleteDialog() {
        View tpDialogView = mainActivity.getLayoutInflater().inflate(R.layout.customdialog_customer_info, null ,false);
        ArrayAdapter ageAdapter = new ArrayAdapter(mainActivity, R.layout.spinner_item, getResources().getStringArray(R.array.values_customer_age));
        ageAdapter.setDropDownViewResource(R.layout.spinner_item);
        final Spinner ageSpinner = (Spinner) tpDialogView.findViewById(R.id.spinner_age);
        ageSpinner.setAdapter(ageAdapter);
        ageSpinner.setSelection(0);

        ArrayAdapter genderAdapter = new ArrayAdapter(mainActivity, R.layout.spinner_item, getResources().getStringArray(R.array.values_customer_gender));
        genderAdapter.setDropDownViewResource(R.layout.spinner_item);
        final Spinner genderSpinner = (Spinner) tpDialogView.findViewById(R.id.spinner_gender);
        genderSpinner.setAdapter(genderAdapter);
        genderSpinner.setSelection(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.AlertTheme);
        builder.setMessage(R.string.dialog_run_msg_complete)
                .setView(tpDialogView)
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCustomerRatingCode = "";
                        mCustomerRatingComment = "";
                        mGenderInfo = genderSpinner.getSelectedItemPosition();
                        mAgeInfo = ageSpinner.getSelectedItemPosition();
                        // Both positions must be above 0, e.g. gender 1 and age 3 sends, while
                        // gender 0 with any age only toasts.
                        if(mGenderInfo > 0 && mAgeInfo > 0) {
                            requestOrderComplete();
                        } else {
                            Toast.makeText(mGlobalContext, "고객 정보를 입력해주세요.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNeutralButton("불량고객", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The report path sends completion through showRatingListDialog with type
                        // 1, without reading the spinners, so the gender and age fields keep their
                        // previous values.
                        if(mCustomerRatingList != null && mCustomerRatingList.size() > 0) {
                            dialog.dismiss();
                            showRatingListDialog(1);
                        } else {
                            Toast.makeText(mainActivity, "(신고유형 로딩실패)잠시후 재시도하세요", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCustomerRatingCode = "";
                        mCustomerRatingComment = "";
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * The picker dialog cannot be cancelled by back or an outside tap. Its title adds the
     * allocation time and the current "HH:mm" time. The confirm and report buttons stay disabled
     * until a reason is tapped, so requestOrderCancel always has a selected code.
     */
    private void showCancelCodeListDialog(String strMessage, ArrayList<CancelCodeData> list) {
        mCancelCode = "";

        final ArrayList<CancelCodeData> tpList = list;
        String[] items = new String[tpList.size()];
        for(int i = 0; i < tpList.size(); i++) {
            items[i] = list.get(i).getCancelText();
        }

        // The current time is formatted with the Korean locale as 24-hour "HH:mm", e.g. 14:05.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat mSimpleDate = new SimpleDateFormat("HH:mm", Locale.KOREA);
        String strCurrentTime = mSimpleDate.format(date);

        String strAllocationTime = mGlobalContext.mAllocationInfo.getAllocationDateTime();
        mGlobalContext.mAllocationInfo.getReceiptDateTime();

        // The allocation time is appended exactly as the server supplied it.
        strMessage += "\n배차:" + strAllocationTime + ", 현재:" + strCurrentTime;

        final CancelCodeAdapter adapter = new CancelCodeAdapter(list);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.AlertTheme);
        final AlertDialog alert = builder.setTitle(strMessage)
                .setCancelable(false)
                .setAdapter(adapter, null)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCustomerRatingCode = "";
                        mCustomerRatingComment = "";
                        requestOrderCancel();
                    }
                })
                .setNeutralButton("불량고객", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mCustomerRatingList != null && mCustomerRatingList.size() > 0) {
                            showRatingListDialog(0);
                        } else {
                            Toast.makeText(mainActivity, "신고유형 로딩실패", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        mCustomerRatingCode = "";
                        mCustomerRatingComment = "";
                        mCancelCode = "";
                    }
                }).create();

        // The list view gets the adapter again with its own item listener. A tap then marks the
        // row and stores its code while the dialog stays open, instead of the builder's default of
        // closing on selection.
        ListView listView = alert.getListView();
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setItemSelect(position);

                CancelCodeData data = list.get(position);
                mCancelCode = data.getCancelCode();

                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                alert.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
            }
        });

        // getButton returns the buttons only after show() has created them, so disabling them has
        // to follow this call.
        alert.show();

        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
    }

    /**
     * type selects the outcome: 0 sends the cancel and 1 or 2 send the completion, both with the
     * chosen rating. Cancelling clears the rating, also clears the cancel code for 0 and sends the
     * flag-1 time-charge request for 2. Callers only open it with a non-empty mCustomerRatingList.
     */
    private void showRatingListDialog(final int type) {
        View tpDialogView = mainActivity.getLayoutInflater().inflate(R.layout.customdialog_rating, null ,false);
        final ArrayList<CustomerRatingData> tpRatingDataList = mCustomerRatingList;
        ArrayList<String> tpList = new ArrayList<>();
        for(CustomerRatingData data : tpRatingDataList) {
            tpList.add(data.getText());
        }
        ArrayAdapter adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, tpList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spinner = (Spinner) tpDialogView.findViewById(R.id.spinner_rating);
        spinner.setAdapter(adapter);
        final EditText editText = (EditText)tpDialogView.findViewById(R.id.editText_comment);

        new AlertDialog.Builder(mainActivity)
         .setTitle("신고하기")
         .setOnCancelListener(new DialogInterface.OnCancelListener() {
             @Override
             public void onCancel(DialogInterface dialog) {
                 mCustomerRatingCode = "";
                 mCustomerRatingComment = "";

                 if(type == 0) {
                     mCancelCode = "";
                 } else if(type == 2) {
                     requestTimeCharge(1);
                 }
             }
         })
         .setView(tpDialogView)
         .setPositiveButton("확인", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog_change_ratings, int which) {
                 int index = spinner.getSelectedItemPosition();
                 // The spinner position indexes the same list its labels were built from, so
                 // position 2 gives the third rating's code.
                 mCustomerRatingCode = tpRatingDataList.get(index).getCode();
                 mCustomerRatingComment = editText.getText().toString();
                 if(type == 0) {
                     requestOrderCancel();
                 } else if (type > 0) {
                     requestOrderComplete();
                 }
             }
         })
         .setNegativeButton("취소", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog_change_ratings, int which) {
                 // cancel fires the OnCancelListener above, so "취소" resets state the same way as
                 // the back key.
                 dialog_change_ratings.cancel();
             }
         }).show();
    }

    /**
     * Unlike the other requests it shows no progress bar. Flag 2 comes from the complete button,
     * and flag 1 from backing out of a dialog that followed a time-charge receipt or from the
     * report button with no ratings loaded.
     */
    private void requestTimeCharge(final int nTimeFlag) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                TimeChargeRequest request = new TimeChargeRequest(mOrderSheetWorkDate, mOrderSheetSEQ, mGlobalContext.mDriverCode, nTimeFlag);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(request));
                mSocket.write(message.toBytes());
            }
        }).start();
    }

    // 요금변경요청
    private void requestChargeRate(final int chargeRate, final int changeOption) {
        // chargeRate is in won, already multiplied by 1000. changeOption is 0 from the "기사<->고객변경"
        // path and 1 from the "상황실<->고객변경" path.
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                ChargeRateRequest request = new ChargeRateRequest(mGlobalContext.mDriverCode, mOrderSheetWorkDate, mOrderSheetSEQ, chargeRate, changeOption);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(request));
                mSocket.write(message.toBytes());
            }
        }).start();
    }

    // 녹음 상태 정보
    private LinearLayout llRecordingStatus;
    /**
     * Set in onCreateView and driven by the record button, onCreateView's recording check and
     * recordInfoReceiver.
     */
    private ImageView ivAudioRecord;
    private TextView txtRecordTime;
    /**
     * Expects the elapsed time in seconds in the long extra "Info". The -1 default or any negative
     * value leaves the label unchanged, and e.g. 65 prints "(00:01:05)".
     */
    private BroadcastReceiver recordInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long lRecInfo = -1;
            if (intent != null) {
                if ((lRecInfo = intent.getLongExtra("Info", -1)) > -1) {
                    long longRunningHour = lRecInfo / 3600;
                    long longRunningMin = (lRecInfo % 3600) / 60;
                    long longRunningSec = (lRecInfo % 3600) % 60;
                    txtRecordTime.setText(String.format(Locale.KOREA, "녹음 중... (%02d:%02d:%02d)", longRunningHour, longRunningMin, longRunningSec));
                }
            }
        }
    };

    /**
     * Refreshes the order after an end-point change only when an allocation is cached and the
     * global work flag is still false. The flag is set before the request, and this class never
     * clears it, so further broadcasts are ignored while it stays true.
     */
    private BroadcastReceiver changeRequestVehicleEndPoiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mGlobalContext.mAllocationInfo != null && !mGlobalContext.mRequestVehicleEndPoiWorkYN) {
                mGlobalContext.mRequestVehicleEndPoiWorkYN = true;
                requestAllocationDetail(mOrderSheetSEQ, mOrderSheetWorkDate);
            }
        }
    };


}
