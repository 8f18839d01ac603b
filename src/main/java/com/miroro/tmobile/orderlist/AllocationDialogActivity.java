/*
 * Shows an incoming dispatch offer as a lock-screen dialog, rings and vibrates, and sends the
 * driver's accept or reject back over the app-wide socket. onCreate parses the offer JSON from the
 * intent, reports its receipt on a background thread, and then either finishes at once (no
 * timestamp, or 10 seconds old or older) or calls layoutWork to fill the views and start the
 * alerts, the timeout message and an optional countdown. Two-tap buttons, the countdown reaching
 * zero and the AUTO_REJECT timeout all lead to requestAllocationConfirmRequest, which sends at
 * most one request until a reconnect re-arms it. Replies reach onReceive, are parsed off the UI
 * thread and passed to ReceiveHandlerCallback, which closes the dialog and, on success, opens
 * MainActivity with the reply's extras.
 */
package com.miroro.tmobile.orderlist;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.MainActivity;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.AllocationConfirmRequest;
import com.miroro.tmobile.Messages.AllocationConfirmResponse;
import com.miroro.tmobile.Messages.BasicMessage;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.IsAllocationConfirm;
import com.miroro.tmobile.Messages.IsAllocationConfirmYN;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseActivity;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.Selector;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself with the shared socket in onCreate and unregisters in onDestroy, so while this
 * screen lives every incoming socket message also passes through its onReceive.
 */
public class AllocationDialogActivity extends BaseActivity implements SocketListener {

    private final String tag = "AllocationDialogFragment";

    private TMobile mGlobalContext;
    private Vibrator mVibrator;
    /**
     * Created in onCreate, then released and set to null on the first answer, timeout or
     * onDestroy. Every stop path checks for null so a second path does nothing.
     */
    private MediaPlayer mPlayer;
    private TmobileSocket mSocket;
    private TMobileNotification mNotification;
    private String mJSONString;
    private ImageView mBackCallTitleImageView;
    private TextView mMemberTextView;
    private LinearLayout mCallPropertyLayout;
    private LinearLayout mDestinationLayout;
    private LinearLayout mChargeLayout;
    private LinearLayout mViaLayout;
    private TextView mCallPropertyTextView;
    private TextView mDepartureTextview;
    private TextView mDestinationTextview;
    private TextView mChargeTextview;
    private TextView mViaTextView;
    private TextView mNoteTextview;
    private TextView mRouteDistance;
    private Button mRejectButton;
    private Button mDispatchButton;
    private TextView mCountDownTextView;
    private ProgressBar mProgressBar;
    /**
     * Set once an answer is committed by a tap or the countdown; the AUTO_REJECT branch checks it,
     * so a timeout after an answer sends nothing.
     */
    private boolean mIsChecked;
    /**
     * Seconds left before auto-confirm. It is decremented by the countdown thread, which hands
     * each value to the UI thread as it posts it.
     */
    private int mCountDown;

    /**
     * These offer fields are copied in layoutWork and read by the send thread in
     * requestAllocationConfirmRequest when it runs.
     */
    private String mDriverID;
    private String mOrderSheetWorkDate;
    private int mOrderSheetSEQ;
    private int mAllocationMethod;
    /**
     * Set just before each send: method 0 with YN 1 is an accept by tap or countdown, method 0
     * with YN 0 a driver reject, method 1 with YN 0 a timeout reject.
     */
    private int mAllocationConfirmMethod;
    private int mAllocationConfirmYN;
    private int mAllocationConfirmWaitMillseconds;

    private LinearLayout llMemberName;

    /**
     * Built during activity construction on the main thread, so it uses the main looper; socket
     * threads and the delayed timeout reach the UI through it.
     */
    private Handler mHandler = new Handler(new ReceiveHandlerCallback());

    /**
     * Tap counters: the first tap on either button only shows the count, and the second commits,
     * so one stray touch does not answer the offer.
     */
    private int mConfirmCount = 0;
    private int mRejectCount = 0;
    /**
     * Cleared when accept is committed by a second tap, so the countdown reaching zero does not
     * run allocationConfirm a second time.
     */
    private boolean dispatchCheck = true;
    private View.OnClickListener rejectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mRejectCount = mRejectCount + 1;

            // Example: first tap sets the count to 1 and shows "1"; the second tap makes it 2,
            // shows "2" and commits the reject below.
            if (mRejectCount < 2) {
                mRejectButton.setText(String.valueOf(mRejectCount));
            } else {
                mRejectButton.setText(String.valueOf(mRejectCount));
                // Marks the offer as answered before sending, so a later AUTO_REJECT message does
                // nothing.
                mIsChecked = true;
                mRejectButton.setEnabled(false);
                mDispatchButton.setEnabled(false);
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
                // Release runs in finally, so the player is freed even if stop throws; nulling it
                // makes the onDestroy and timeout paths skip it.
                if (mPlayer != null) {
                    try {
                        mPlayer.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        mPlayer.release();
                        mPlayer = null;
                    }
                }

                mAllocationConfirmMethod = 0;
                mAllocationConfirmYN = 0;

                requestAllocationConfirmRequest();
            }


        }
    };

    private View.OnClickListener dispatchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mConfirmCount = mConfirmCount + 1;
            if (mConfirmCount < 2) {
                mDispatchButton.setText(String.valueOf(mConfirmCount));
            } else {
                dispatchCheck = false;
                allocationConfirm();
            }
        }
    };

    /**
     * Commits an accept; reached from the second accept tap and from the countdown reaching zero,
     * and mirrors the reject path except for YN 1.
     */
    private void allocationConfirm() {
        mDispatchButton.setText(String.valueOf(mConfirmCount));
        mIsChecked = true;
        mRejectButton.setEnabled(false);
        mDispatchButton.setEnabled(false);

        if (mVibrator != null) {
            mVibrator.cancel();
        }
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                mPlayer.release();
                mPlayer = null;
            }
        }

        mAllocationConfirmMethod = 0;
        mAllocationConfirmYN = 1;

        requestAllocationConfirmRequest();
    }

    /**
     * Runs a background loop that posts each value from mCountDown down to 0 to the UI thread
     * about once a second; on the 0 post it accepts unless dispatchCheck was cleared. Example:
     * mCountDown 3 shows 3, 2, 1, 0 over about three seconds, then accepts.
     */
    private void AutoConfirm() {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                while (mCountDown >= 0) {
                    // Copied into a final local because the posted Runnable runs later, after the
                    // loop may already have decremented mCountDown.
                    final int countDown = mCountDown;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCountDownTextView.setText(String.valueOf(countDown));

                            if (countDown == 0) {
                                if (dispatchCheck)
                                    allocationConfirm();
                            }
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The loop ends once this brings the count to -1, right after the 0 has been
                    // posted.
                    mCountDown = mCountDown - 1;
                }

            }


        });

        thread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the dialog appear over the lock screen, turn the screen on and keep it on while the
        // offer is pending.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);

        setContentView(R.layout.activity_allocation_dialog);

        mGlobalContext = (TMobile) getApplicationContext();
        mSocket = mGlobalContext.getTmobileSocket();
        mNotification = mGlobalContext.getTMobileNotification();
        mSocket.registerSocketListener(this);
        mNotification.setPendingActivity(this);

        mVibrator = (Vibrator) mGlobalContext.getSystemService(Context.VIBRATOR_SERVICE);
        mPlayer = new MediaPlayer();
        mIsChecked = false;
        // The extra holds the whole offer as JSON; it is kept in a field because the
        // receipt-report thread parses it again.
        mJSONString = getIntent().getExtras().getString("isAllocationConfirmYN");


        Gson gson = mGlobalContext.getGson();
        IsAllocationConfirmYN isAllocationConfirmYN = gson.fromJson(mJSONString, IsAllocationConfirmYN.class);
        boolean isShowContent = false;

        // The dialog is only shown if the allocation arrived less than 10 seconds ago
        String mIsAllocationConfirmMessage = "";
        if (isAllocationConfirmYN.getIsAllocationTime() == 0) {
            mIsAllocationConfirmMessage = "기사앱 AllocationDialogActivity onCreate Time = 0";
        } else {
            // Integer seconds since the offer was stamped. Example: 9.9 seconds gives 9, so the
            // dialog is shown; 10.0 seconds gives 10, so it finishes. A stamp in the future gives
            // a negative value and is shown.
            long diffTime = (System.currentTimeMillis() - isAllocationConfirmYN.getIsAllocationTime()) / 1000L;
            if (diffTime >= 10) {
                mIsAllocationConfirmMessage = "기사앱 AllocationDialogActivity onCreate ** 시간초과 ** " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(isAllocationConfirmYN.getIsAllocationTime()) + " -> " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(System.currentTimeMillis());
            } else {
                isShowContent = true;
                mIsAllocationConfirmMessage = "기사앱 AllocationDialogActivity onCreate " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(isAllocationConfirmYN.getIsAllocationTime()) + " -> " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(System.currentTimeMillis());
            }
        }

        String finalMIsAllocationConfirmMessage = mIsAllocationConfirmMessage;
        // The receipt report is sent in every case, before the show-or-finish choice, carrying the
        // log message built above, the socket addresses and the raw JSON.
        Thread mIsAllocationConfirmThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ip = "";
                    int port = 0;
                    // With no socket, ip stays empty and port 0; otherwise ip is the remote
                    // address and port the local port.
                    if (mSocket == null || mSocket.socket == null) {
                    } else {
                        ip = ((InetSocketAddress) (mSocket.socket.getRemoteSocketAddress())).getAddress().toString();
                        port = mSocket.socket.getLocalPort();
                    }

                    Gson gson = mGlobalContext.getGson();
                    IsAllocationConfirmYN isAllocationConfirmYN = gson.fromJson(mJSONString, IsAllocationConfirmYN.class);
                    IsAllocationConfirm mIsAllocationConfirm = new IsAllocationConfirm(isAllocationConfirmYN.getOrderSheetWorkDate()
                            , isAllocationConfirmYN.getOrderSheetSEQ()
                            , mGlobalContext.mDriverCode
                            , ip
                            , port
                            , 2
                            , finalMIsAllocationConfirmMessage
                            , mJSONString);
                    ProtocolMessage sndMsg = new ProtocolMessage(gson.toJson(mIsAllocationConfirm));
                    mSocket.write(sndMsg.toBytes());
                } catch (Exception e) {
                    // Any failure while building or writing the report is sent to the API's
                    // exception report; both callbacks ignore the outcome.
                    mGlobalContext.mApiService
                            .ReportUncaughtException("TMobile", "AllocationDialogActivity onCreate", "", mGlobalContext.mDriverCode)
                            .enqueue(new Callback<BasicMessage>() {
                                @Override
                                public void onResponse(Call<BasicMessage> call, Response<BasicMessage> response) {
                                }

                                @Override
                                public void onFailure(Call<BasicMessage> call, Throwable t) {
                                }
                            });
                }
            }
        });
        mIsAllocationConfirmThread.start();

        // On the finish path layoutWork never runs, so no alerts or timeout start; the unprepared
        // player is released in onDestroy.
        if (isShowContent) {
            layoutWork(isAllocationConfirmYN);
        } else {
            finish();
        }

    }

    /**
     * Must run on the UI thread after setContentView; binds and fills the views from the offer,
     * then starts the ringtone, vibration, timeout and countdown, in that order.
     */
    public void layoutWork(IsAllocationConfirmYN isAllocationConfirmYN) {
        // Installs the handler as the process-wide default for uncaught exceptions on any thread,
        // not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        mBackCallTitleImageView = (ImageView) findViewById(R.id.img_title_backcall);
        mCallPropertyLayout = (LinearLayout) findViewById(R.id.layout_allocation_dialog_calltype);
        mCallPropertyTextView = (TextView) findViewById(R.id.txt_allocation_dialog_calltype_msg);
        mDepartureTextview = (TextView) findViewById(R.id.txt_allocation_dialog_departure_msg);
        mDestinationLayout = (LinearLayout) findViewById(R.id.layout_allocation_dialog_destination);
        mDestinationTextview = (TextView) findViewById(R.id.txt_allocation_dialog_destination_msg);
        mChargeLayout = (LinearLayout) findViewById(R.id.layout_allocation_dialog_charge);
        mChargeTextview = (TextView) findViewById(R.id.txt_allocation_dialog_charge_msg);
        mMemberTextView = (TextView) findViewById(R.id.txt_allocation_dialog_member_msg);
        mViaLayout = (LinearLayout) findViewById(R.id.layout_allocation_dialog_via);
        mViaTextView = (TextView) findViewById(R.id.txt_allocation_dialog_via_msg);
        mRouteDistance = (TextView) findViewById(R.id.txt_allocation_dialog_distance_msg);
        mRejectButton = (Button) findViewById(R.id.btn_allocation_dialog_reject);
        mRejectButton.setOnClickListener(rejectListener);
        mDispatchButton = (Button) findViewById(R.id.btn_allocation_dialog_dispatch);
        mDispatchButton.setOnClickListener(dispatchListener);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_allocation_dialog_fragment);
        mNoteTextview = (TextView) findViewById(R.id.txt_allocation_dialog_note_msg);
        mCountDownTextView = (TextView) findViewById(R.id.txt_allocation_dialog_count_down);

        llMemberName = (LinearLayout) findViewById(R.id.llMemberName);
        llMemberName.setVisibility(View.GONE);

        mDriverID = isAllocationConfirmYN.getDriverID();
        mOrderSheetWorkDate = isAllocationConfirmYN.getOrderSheetWorkDate();
        mOrderSheetSEQ = isAllocationConfirmYN.getOrderSheetSEQ();

        mAllocationMethod = isAllocationConfirmYN.getAllocationMethod();
        mAllocationConfirmWaitMillseconds = isAllocationConfirmYN.getAllocationConfirmWaitMilliseconds();
        mCountDown = isAllocationConfirmYN.getCountDown();

        String memberName = isAllocationConfirmYN.getMemberName();

        mMemberTextView.setText(memberName);

        // The member row stays hidden unless the offer carries a non-empty member name.
        if (isAllocationConfirmYN.getMemberName().length() > 0) {
            llMemberName.setVisibility(View.VISIBLE);
        }

        int backCallType = isAllocationConfirmYN.getProperty();

        // Values 2 and 3 pick one of two title images; any other positive value shows the image
        // the layout already has.
        if (backCallType > 0) {

            if (backCallType == 2) {
                mBackCallTitleImageView.setImageResource(R.drawable.backcall_img_title);
            } else if (backCallType == 3) {
                mBackCallTitleImageView.setImageResource(R.drawable.leave_backcall_img_title);
            }
            mBackCallTitleImageView.setVisibility(View.VISIBLE);
        }

        String callPropertyValue = isAllocationConfirmYN.getOrderSheetProperty();

        // Rows for optional fields are hidden when the value is null or empty, so empty labels are
        // not shown.
        if (callPropertyValue != null && callPropertyValue.length() > 0) {
            mCallPropertyLayout.setVisibility(View.VISIBLE);
            mCallPropertyTextView.setText(isAllocationConfirmYN.getOrderSheetProperty());
        } else {
            mCallPropertyLayout.setVisibility(View.GONE);
        }

        mDepartureTextview.setText(isAllocationConfirmYN.getStartPOIName());
        String destinationValue = isAllocationConfirmYN.getEndPOIName();
        if (destinationValue != null && destinationValue.length() > 0) {
            mDestinationLayout.setVisibility(View.VISIBLE);
            mDestinationTextview.setText(destinationValue);
        } else {
            mDestinationLayout.setVisibility(View.GONE);
        }

        int chargeValue = isAllocationConfirmYN.getCharge();

        if (chargeValue > 0) {
            mChargeLayout.setVisibility(View.VISIBLE);
            // Groups thousands with no decimals. Example: 12000 becomes "12,000" followed by the
            // currency suffix.
            DecimalFormat dfm = new DecimalFormat("#,##0");
            mChargeTextview.setText(dfm.format(chargeValue) + "원");

        } else {
            mChargeLayout.setVisibility(View.GONE);
        }

        // The via row is hidden only when the message equals this fixed literal; any other text is
        // shown as is.
        if (!isAllocationConfirmYN.getViaYNMessage().equals("경유없음")) {
            mViaLayout.setVisibility(View.VISIBLE);
            mViaTextView.setText(isAllocationConfirmYN.getViaYNMessage());
        } else {
            mViaLayout.setVisibility(View.GONE);
        }

        mNoteTextview.setText(isAllocationConfirmYN.getNote());
        isAllocationConfirmYN.getStartLatitude();
        isAllocationConfirmYN.getStartLongitude();

        mRouteDistance.setText(isAllocationConfirmYN.getDistance());

        // Loops the default ringtone on the ring stream; any setup error is printed and the dialog
        // carries on silent.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        try {
            mPlayer.setDataSource(mGlobalContext, uri);
            mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mVibrator != null)
            mVibrator.vibrate(new long[]{100, 500, 300, 500, 2000}, 0);
        // The delay comes from the offer; the message reaches AUTO_REJECT unless onDestroy removes
        // it first, and it acts only if no answer was committed.
        mHandler.sendEmptyMessageDelayed(CommonMessageField.Type.AUTO_REJECT, mAllocationConfirmWaitMillseconds);
        // With no positive countdown only the timeout applies, and the countdown view stays
        // hidden.
        if (mCountDown > 0) {
            mCountDownTextView.setVisibility(View.VISIBLE);
            AutoConfirm();
        }
    }

    /**
     * Runs on every exit, including the early finish, so the alerts end whether or not the offer
     * was answered.
     */
    @Override
    protected void onDestroy() {
        // The ringtone and vibration stop with the screen, answered or not.
        if (mVibrator != null)
            mVibrator.cancel();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        sendBroadcast(new Intent("com.miroro.tmobile.NetworkService.alarm"));
        // Unregistering stops later socket messages from reaching this finished screen; removing
        // handler messages also drops a pending timeout.
        mSocket.unregisterSocketListener(this);
        mHandler.removeCallbacksAndMessages(null);
        // Undoes the setPendingActivity call made in onCreate.
        mNotification.restorePendingActivity();
        super.onDestroy();
    }

    /**
     * Back is ignored, so the dialog closes only on a server reply or the early finish in
     * onCreate.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Guards the single confirm request per screen; once set, every later call is a no-op,
     * whichever path makes it: second tap, countdown zero or timeout. Only a reconnect clears it
     * to send the same answer again.
     */
    private boolean isSendConfirmRequest = false;

    /**
     * Checks and sets the flag under the lock, then shows the progress bar and writes on a new
     * thread; the answer fields are read when that thread runs, so callers set them before
     * calling.
     */
    private synchronized void requestAllocationConfirmRequest() {
        if (!isSendConfirmRequest) {
            isSendConfirmRequest = true;
            mProgressBar.setVisibility(View.VISIBLE);
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    Gson gson = mGlobalContext.getGson();
                    AllocationConfirmRequest allocationConfirmRequest = new AllocationConfirmRequest(mGlobalContext.mDriverCode
                            , mDriverID
                            , mOrderSheetWorkDate
                            , mOrderSheetSEQ
                            , mAllocationMethod
                            , mAllocationConfirmMethod
                            , mAllocationConfirmYN);
                    ProtocolMessage sendMessage = new ProtocolMessage(gson.toJson(allocationConfirmRequest));
                    // Done on a worker thread so the socket write stays off the UI thread.
                    mSocket.write(sendMessage.toBytes());
                }
            });

            thread.start();
        }
    }


    /**
     * Connection events are ignored here; a reconnect is detected through onThrow instead.
     */
    @Override
    public void onConnect(AbstractSocket socket) {

    }

    @Override
    public void onClose(AbstractSocket socket) {

    }

    @Override
    public void onThrow(AbstractSocket socket, Throwable e) {
        // Only a reconnect notice is acted on. It is forwarded as message 26, which sends an answer
        // already made again.
        if (e != null && "reconnected".equals(e.getMessage())) {
            mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
        }
    }

    /**
     * Parsed on a new thread; only ALLOCATION_CONFIRM_RESPONSE is passed to the handler, and every
     * other message type is dropped.
     */
    @Override
    public void onReceive(AbstractSocket socket, final ProtocolMessage message) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                AllocationConfirmResponse allocationConfirmMessage = null;
                String jsonString = message.toString();
                AbstractMessage abstractMessage = gson.fromJson(jsonString, AbstractMessage.class);

                switch (abstractMessage.getType()) {
                    case CommonMessageField.Type.ALLOCATION_CONFIRM_RESPONSE:
                        allocationConfirmMessage = gson.fromJson(jsonString, AllocationConfirmResponse.class);

                        Message msg = Message.obtain(mHandler, abstractMessage.getType(),
                                allocationConfirmMessage);
                        mHandler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        });

        thread.start();
    }

    @Override
    public int onSelect(AbstractSocket socket, Selector selector) {
        return 0;
    }

    /**
     * Runs on the main thread, so it may touch views and the send flag directly.
     */
    private class ReceiveHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Hidden for every message; the timeout branch shows it again through
            // requestAllocationConfirmRequest.
            mProgressBar.setVisibility(View.INVISIBLE);
            switch (msg.what) {
                // Confirm wait time elapsed without an answer from the driver
                case CommonMessageField.Type.AUTO_REJECT:
                    if (!mIsChecked) {
                        if (mPlayer != null) {
                            try {
                                mPlayer.stop();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } finally {
                                mPlayer.release();
                                mPlayer = null;
                            }
                        }
                        if (mVibrator != null)
                            mVibrator.cancel();
                        mRejectButton.setEnabled(false);
                        mDispatchButton.setEnabled(false);

                        // Method 1 marks this reject as caused by the wait time running out rather
                        // than by the driver.
                        mAllocationConfirmMethod = 1;
                        mAllocationConfirmYN = 0;

                        requestAllocationConfirmRequest();
                    }
                    break;
                case CommonMessageField.Type.ALLOCATION_CONFIRM_RESPONSE:

                    // finish only schedules the close, so the rest of this branch still runs and
                    // can start MainActivity.
                    finish();
                    AllocationConfirmResponse responseMessage = (AllocationConfirmResponse) msg.obj;

                    // On success the cached allocation is cleared and MainActivity is brought to
                    // the top with the auto-dial delay and the share flag; the phone number and a
                    // non-empty SMS list are added only when sharing is 1.
                    if (responseMessage.getSuccessYN() == 1) {
                        mGlobalContext.mAllocationInfo = null;
                        Intent intent = new Intent(mGlobalContext, MainActivity.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Log.v("SPG", "getAutoDialMilliseconds : " + responseMessage.getAutoDialMilliseconds());
                        intent.putExtra("allocationConfirm", responseMessage.getAutoDialMilliseconds());
                        intent.putExtra("com.miroro.tmobile.shareSMS", responseMessage.getShareSMS());
                        if (responseMessage.getShareSMS() == 1) {
                            intent.putExtra("com.miroro.tmobile.receiveLinenumber", responseMessage.getReceivePhoneNumber());
                            ArrayList<String> smsMessagelist = responseMessage.getAllocationSMSList();
                            if (smsMessagelist != null && !smsMessagelist.isEmpty())
                                intent.putStringArrayListExtra("com.miroro.tmobile.smsMessage", smsMessagelist);
                        }

                        startActivity(intent);
                    }


                    // Shown for success and failure alike, using the application context because
                    // this activity is already finishing.
                    Toast.makeText(mGlobalContext, responseMessage.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                    break;
                // Socket reconnected: an answer already sent may have been lost, so it goes out
                // again; before the driver answers nothing is sent.
                case CommonMessageField.Type.RECONNECTED_COMPLETE:
                    // Resends with the answer fields as last set; before any answer the flag is
                    // false and nothing is sent.
                    if (isSendConfirmRequest) {
                        isSendConfirmRequest = false;
                        requestAllocationConfirmRequest();
                    }
                    break;
            }
            return true;
        }

    }


}
