/*
 * Shows the current hour, minute and second in three text views and refreshes them once a second
 * while the activity is in the foreground. onResume starts a Timer whose task posts
 * mUpdateTimeTask to the main-thread Handler, and onPause cancels that timer, so ticking only
 * happens between those two calls. While it is open the screen stays on and the activity is
 * registered as the notification's pending activity, which onDestroy restores.
 */
package com.miroro.tmobile.orderlist;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public class ClockActivity extends BaseActivity {
    private Timer mTimer;
    /**
     * The Handler is created on the main thread when the activity is built, so runnables posted to
     * it run on the UI thread, where views may be changed.
     */
    private Handler mHandler = new Handler();
    private TextView mTextviewHour, mTextviewMinute, mTextviewSecond;
    private TMobileNotification mNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ClockActivity.this));

        setContentView(R.layout.activity_clock);

        TMobile tmobile = (TMobile) getApplication();
        mNotification = tmobile.getTMobileNotification();
        mNotification.setPendingActivity(ClockActivity.this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mTextviewHour = (TextView)findViewById(R.id.textViewNowTime);
        mTextviewMinute = (TextView)findViewById(R.id.textViewNowMinute);
        mTextviewSecond = (TextView)findViewById(R.id.textViewNowSecond);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTimer = new Timer();
        // A delay of 0 gives an immediate first update, followed by one every 1000 ms.
        mTimer.schedule(new TimerTask(), 0, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops further ticks, but a runnable already posted to mHandler is not removed
        // and may still update the views once.
        mTimer.cancel();
        mTimer = null;
    }

    @Override
    protected void onDestroy() {
        mNotification.restorePendingActivity();
        super.onDestroy();
    }

    /**
     * Timer tasks run on the Timer's own background thread, so run only forwards the update to the
     * Handler and never touches views.
     */
    private class TimerTask extends java.util.TimerTask {
        public void run() {
            mHandler.post(mUpdateTimeTask);
        }
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            Date dTime = new Date();
            // "HH" gives the 24-hour hour, so at 14:05:09 the views read "14 시", "05 분" and "09
            // 초".
            SimpleDateFormat simpleDateFormatHour = new java.text.SimpleDateFormat("HH 시", Locale.KOREA);
            SimpleDateFormat simpleDateFormatMinute = new java.text.SimpleDateFormat("mm 분", Locale.KOREA);
            SimpleDateFormat simpleDateFormatSecond = new java.text.SimpleDateFormat("ss 초", Locale.KOREA);

            String stringHour = simpleDateFormatHour.format(dTime);
            String stringMinute = simpleDateFormatMinute.format(dTime);
            String stringSecond = simpleDateFormatSecond.format(dTime);

            mTextviewHour.setText(stringHour);
            mTextviewMinute.setText(stringMinute);
            mTextviewSecond.setText(stringSecond);
        }
    };
}
