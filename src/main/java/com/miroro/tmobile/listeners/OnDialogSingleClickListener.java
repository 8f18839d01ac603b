/*
 * A dialog click listener that forwards a click to onDialogSingleClick only when more than one
 * second of uptime has passed since the previous click on the same instance.
 */
package com.miroro.tmobile.listeners;

import android.content.DialogInterface;
import android.os.SystemClock;

// AlertDialog 버튼 클릭 시 중복 클릭 방지
public abstract class OnDialogSingleClickListener  implements DialogInterface.OnClickListener {

    private static final long MIN_CLICK_INTERVAL=1000;

    private long mLastClickTime;

    public abstract void onDialogSingleClick(DialogInterface dialog, int which);

    @Override
    public void onClick(DialogInterface v, int which) {

        long currentClickTime= SystemClock.uptimeMillis();
        long elapsedTime=currentClickTime-mLastClickTime;
        // The time is stored even for dropped clicks, so clicks at 0, 600 and 1200 ms let only the
        // first through.
        mLastClickTime=currentClickTime;

        // mLastClickTime starts at 0 and uptime counts from boot, so the first click passes; a gap
        // of exactly 1000 ms still counts as a repeat.
        if(elapsedTime<=MIN_CLICK_INTERVAL)
            return;

        // Click event occurs
        onDialogSingleClick(v, which);
    }
}
