/*
 * A view click listener that calls onSingleClick only when more than a second of uptime separates
 * a click from the previous click on this instance.
 */
package com.miroro.tmobile.listeners;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL=1000;

    private long mLastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime= SystemClock.uptimeMillis();
        long elapsedTime=currentClickTime-mLastClickTime;
        // Updated before the check, so a steady stream of fast clicks stays blocked.
        mLastClickTime=currentClickTime;

        if(elapsedTime<=MIN_CLICK_INTERVAL){
         return;
        }

        // Click event occurs
        onSingleClick(v);
    }
}
