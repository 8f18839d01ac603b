/*
 * Sticky foreground service that reports the driver's position and asks for public orders every 10
 * seconds, turns socket pushes into state updates or screens, and records audio on request. A
 * main-looper Handler drives the report loop, the per-second recording broadcast and every screen
 * change, while socket writes go out on short-lived threads. Allocation and notice screens wait in
 * a queue and are shown one at a time, the next one starting when the alarm broadcast says the
 * current screen closed.
 */
package com.miroro.tmobile;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.IsAllocationConfirmYN;
import com.miroro.tmobile.Messages.LocationReportRequest;
import com.miroro.tmobile.Messages.LocationReportResponse;
import com.miroro.tmobile.Messages.PublicOrderSheetListRequest;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;
import com.miroro.tmobile.orderlist.AllocationDialogActivity;
import com.miroro.tmobile.orderlist.InstantMessageInfoActivity;

import java.io.File;
import java.nio.channels.Selector;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 로그인 후 백그라운드에서 위치 보고(5091)와 주변 콜 요청(5171)을 주기적으로 보내고,
 * 서버가 보내는 배차(7011)와 공지 메시지(5211)를 화면으로 띄우며, 통화 녹음을 맡는다.
 */
public class NetworkService extends Service implements SocketListener {

    /**
     * 10 * 1000 = 10,000 ms between report ticks.
     */
    private static final long REPORT_INTERVAL = 10 * 1000L;

    private TMobile mGlobalContext;
    private TmobileSocket mSocket;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    //배차, 메시지 화면은 하나씩 띄우고 나머지는 닫힐 때(alarm)까지 기다린다
    private final LinkedList<Intent> mPendingScreens = new LinkedList<>();
    /**
     * Set when a queued screen starts and cleared by the alarm broadcast; touched only on the main
     * thread, so the queue needs no locking.
     */
    private boolean mScreenShowing = false;

    private MediaRecorder mRecorder;
    private String mRecordFileName;
    private String mRecordFilePath;

    @Override
    public void onCreate() {
        super.onCreate();
        mGlobalContext = (TMobile) getApplicationContext();
        // The socket belongs to the application object; registering routes its onReceive and
        // onThrow callbacks here until onDestroy unregisters.
        mSocket = mGlobalContext.getTmobileSocket();
        mSocket.registerSocketListener(this);

        // Goes foreground immediately with an empty message and the current driver condition;
        // onDestroy hides this notification.
        startForeground(TMobileNotification.NOTIFICATION_ID,
                mGlobalContext.getTMobileNotification().build("", mGlobalContext.mDriverCondition));

        // Location must be open before the first report tick, which is posted at the end of
        // onCreate.
        mGlobalContext.getLocationInfoManager().openLocation();
        mGlobalContext.getLocationInfoManager().setCurrentLocation();

        IntentFilter filter = new IntentFilter("com.miroro.tmobile.NetworkService.alarm");
        filter.addAction("MIRORO.AUDIO.RECORD");
        // Android 13 added the exported flag for receivers; older versions only have the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        else
            registerReceiver(mReceiver, filter);

        mHandler.post(mReportRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it; the intent is unused because all
        // setup lives in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the report loop and the recording time broadcast, and drops any screen posts still
        // waiting in the handler.
        mHandler.removeCallbacksAndMessages(null);
        // Finishes an active recording so its row is saved; returns at once if none is running.
        stopRecord();
        unregisterReceiver(mReceiver);
        mSocket.unregisterSocketListener(this);
        mGlobalContext.getLocationInfoManager().closeLocation();
        mGlobalContext.getTMobileNotification().hide();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //주기적인 위치 보고와 주변 콜 요청
    private final Runnable mReportRunnable = new Runnable() {
        @Override
        public void run() {
            // With no location fix or no driver code yet, the tick sends nothing but still
            // reschedules.
            final Location location = mGlobalContext.getLocationInfoManager().getCurrentLocation();
            if (location != null && mGlobalContext.mDriverCode != null) {
                // Writes go on a new thread per tick so the main looper never waits on the socket.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = mGlobalContext.getGson();
                        String address = mGlobalContext.getLocationInfoManager().getCurrentAddress();
                        // Location report goes first, then the public order request with the
                        // radius and sort from settings, both using the same captured location.
                        mSocket.write(new ProtocolMessage(gson.toJson(new LocationReportRequest(mGlobalContext.mDriverCode,
                                location.getLongitude(), location.getLatitude(), address))).toBytes());
                        mSocket.write(new ProtocolMessage(gson.toJson(new PublicOrderSheetListRequest(mGlobalContext.mDriverCode,
                                mGlobalContext.mRadius, mGlobalContext.mPublicSort, location.getLongitude(), location.getLatitude()))).toBytes());
                    }
                }).start();
            }
            mHandler.postDelayed(this, REPORT_INTERVAL);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // RecStatus 0 starts recording; any other value, including a missing extra read as -1,
            // stops it.
            if ("MIRORO.AUDIO.RECORD".equals(intent.getAction())) {
                if (intent.getIntExtra("RecStatus", -1) == 0)
                    startRecord();
                else
                    stopRecord();
            } else {
                //띄웠던 화면이 닫혔으니 기다리던 다음 화면을 띄운다
                mScreenShowing = false;
                showNextScreen();
            }
        }
    };

    private void showScreen(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Queued first to keep arrival order; started at once only when no screen is showing.
        mPendingScreens.add(intent);
        if (!mScreenShowing)
            showNextScreen();
    }

    private void showNextScreen() {
        Intent next = mPendingScreens.poll();
        if (next != null) {
            mScreenShowing = true;
            startActivity(next);
        }
    }

    //녹음 시작: 경과 시간(초)을 1초마다 알린다
    private void startRecord() {
        // The static flag prevents a second recorder; it turns true only after start succeeds, so
        // a failed setup leaves it false and later stop requests return early.
        if (TMobile.mIsRecording)
            return;
        try {
            File dir = getExternalFilesDir("Record");
            mRecordFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA).format(new Date()) + ".m4a";
            mRecordFilePath = new File(dir, mRecordFileName).getAbsolutePath();
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder and file, prepare,
            // then start; another order throws IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mRecordFilePath);
            mRecorder.prepare();
            mRecorder.start();
            TMobile.mRecStart = System.currentTimeMillis();
            TMobile.mIsRecording = true;
            mHandler.post(mRecordTimeRunnable);
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder = null;
        }
    }

    private void stopRecord() {
        if (!TMobile.mIsRecording)
            return;
        mHandler.removeCallbacks(mRecordTimeRunnable);
        TMobile.mIsRecording = false;
        try {
            // stop throws a RuntimeException when no audio was captured, for example right after
            // start; catching it lets release and the database row still happen.
            mRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;

        // Integer division truncates: 65,400 ms gives 65, saved as the text 65.
        long seconds = (System.currentTimeMillis() - TMobile.mRecStart) / 1000;
        DBHelper dbHelper = new DBHelper(this, DBHelper.DB_NAME, null, DBHelper.DB_VERSION);
        dbHelper.addAudioRecord(mRecordFileName, mRecordFilePath, String.valueOf(seconds));
        dbHelper.close();
    }

    private final Runnable mRecordTimeRunnable = new Runnable() {
        @Override
        public void run() {
            Intent time = new Intent("MIRORO.AUDIO.RECORD.TIME");
            time.putExtra("Info", (System.currentTimeMillis() - TMobile.mRecStart) / 1000);
            sendBroadcast(time);
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onReceive(AbstractSocket abstractSocket, ProtocolMessage protocolMessage) {
        Gson gson = mGlobalContext.getGson();
        String jsonString = protocolMessage.toString();
        // Parsed once to read the type, then again into the class that type selects; other types
        // are ignored.
        AbstractMessage abstractMessage = gson.fromJson(jsonString, AbstractMessage.class);

        switch (abstractMessage.getType()) {
            case CommonMessageField.Type.LOCATION_REPORT_RESPONSE: {    //위치 보고 응답: 기사 상태와 잔액, 배차 가능 여부
                LocationReportResponse response = gson.fromJson(jsonString, LocationReportResponse.class);
                // State changes only on success; a failed reply keeps the previous values.
                if (response.getSuccessYN() == 1) {
                    mGlobalContext.mDriverCondition = response.getDriverCondition();
                    mGlobalContext.mBalance = response.getAmount();
                    // allocationYN of 1 blocks allocation; any other value allows it.
                    mGlobalContext.mAllocationAvailable = response.getAllocationYN() != 1;
                    mGlobalContext.mAllocationAvailableMsg = response.getAllocationMessage();
                    mGlobalContext.mPublicAllocationRadius = response.getPublicAllocationRadius();
                }
            }
            break;

            case CommonMessageField.Type.IS_ALLOCATION_CONFIRM_YN: {    //배차 알림: 받은 시각을 넣어 배차 화면으로
                IsAllocationConfirmYN allocation = gson.fromJson(jsonString, IsAllocationConfirmYN.class);
                // Stamped with the local receipt time and re-serialised, so the allocation screen
                // sees when the app got it.
                allocation.setIsAllocationTime(System.currentTimeMillis());
                final Intent intent = new Intent(this, AllocationDialogActivity.class);
                intent.putExtra("isAllocationConfirmYN", gson.toJson(allocation));
                // Posted because the screen queue is only used on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showScreen(intent);
                    }
                });
            }
            break;

            case CommonMessageField.Type.NOTIFY_MESSAGE_REQUEST: {    //공지 메시지
                final Intent intent = new Intent(this, InstantMessageInfoActivity.class);
                intent.putExtra("notifyMessageRequest", jsonString);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showScreen(intent);
                    }
                });
            }
            break;
        }
    }

    @Override
    public void onConnect(AbstractSocket abstractSocket) {
    }

    @Override
    public void onThrow(AbstractSocket abstractSocket, Throwable th) {
        // Only a Throwable whose message is exactly closeApp stops the service, on the main
        // thread, which then runs onDestroy.
        if (th != null && "closeApp".equals(th.getMessage())) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            });
        }
    }

    @Override
    public void onClose(AbstractSocket abstractSocket) {
    }

    @Override
    public int onSelect(AbstractSocket abstractSocket, Selector selector) {
        return 0;
    }
}
