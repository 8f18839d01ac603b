/*
 * Builds the ongoing status-bar notification showing the driver's condition and a message, and
 * tracks which screen a tap should open. Callers push their activity class when created and pop it
 * when destroyed; each build targets the top class, or MainActivity when the stack is empty.
 * notify rebuilds under the same ID used for the foreground service, replacing it in place.
 */
package com.miroro.tmobile;

import com.miroro.tmobile.Messages.CommonMessageField;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

/**
 * 상태바에 기사의 현재 상태를 보여주는 알림. 누르면 지금 떠 있는 화면으로 돌아간다.
 */
public class TMobileNotification extends AbstractNotification {

    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "tmobile_condition";

    private final Context mContext;
    /**
     * Used as a stack: the last element is the tap target; duplicates are allowed, one entry per
     * push.
     */
    private final ArrayList<Class<?>> mPendingActivities = new ArrayList<>();

    public TMobileNotification(Context context) {
        super(context, NOTIFICATION_ID);
        mContext = context;
    }

    //알림을 눌렀을 때 열 화면 (onCreate에서 등록, onDestroy에서 복원)
    public void setPendingActivity(Activity activity) {
        mPendingActivities.add(activity.getClass());
    }

    public void restorePendingActivity() {
        // Removes the last entry whichever activity calls, and does nothing on an empty stack.
        if (!mPendingActivities.isEmpty())
            mPendingActivities.remove(mPendingActivities.size() - 1);
    }

    @Override
    protected void notify(Context context, String msg, String driverCondition) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, build(msg, driverCondition));
    }

    public Notification build(String msg, String driverCondition) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not duplicate it, so repeating this
            // on every build is allowed; low importance posts without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "기사 상태", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }

        // The target is fixed when the notification is built, so a push or pop only takes effect
        // on the next build or notify.
        Class<?> target = mPendingActivities.isEmpty() ? MainActivity.class : mPendingActivities.get(mPendingActivities.size() - 1);
        Intent intent = new Intent(mContext, target).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        return builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getConditionText(driverCondition))
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    static String getConditionText(String driverCondition) {
        // Checked first because a switch on a null String throws NullPointerException; null and
        // unknown conditions both show the default title.
        if (driverCondition == null)
            return "티모바일";
        switch (driverCondition) {
            case CommonMessageField.DriverCondition.LOGIN: return "로그인";
            case CommonMessageField.DriverCondition.LEAVE: return "퇴근";
            case CommonMessageField.DriverCondition.REQUEST_LEAVE: return "퇴근 신청";
            case CommonMessageField.DriverCondition.MARKETING: return "홍보 대기";
            case CommonMessageField.DriverCondition.REST: return "휴식";
            case CommonMessageField.DriverCondition.COMMUTE_WAIT: return "출근 대기";
            case CommonMessageField.DriverCondition.WAIT: return "대기";
            case CommonMessageField.DriverCondition.DISPATCH: return "배차";
            case CommonMessageField.DriverCondition.RUN: return "운행";
            default: return "티모바일";
        }
    }
}
