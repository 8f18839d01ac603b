/*
 * Measures the length of a call and reports it to an activity. Each broadcast records the current
 * time and starts a phone-state listener. When that listener sees the call go from off-hook back
 * to idle, it stops listening and passes the elapsed milliseconds to the activity given to the
 * constructor.
 */
package com.miroro.tmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class OutgoingCallReceiver extends BroadcastReceiver {
	private long			mPreTime = 0;
	OutgoingCallTimeListener mCallback = null;

	public OutgoingCallReceiver(Activity activity) {
		
		// The activity must implement OutgoingCallTimeListener, or this cast throws
		// ClassCastException.
		mCallback = (OutgoingCallTimeListener)activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		IncomingCallListener 	phoneListener = new IncomingCallListener(context);
		TelephonyManager 		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		// Timing starts when the broadcast arrives, not when the off-hook state is first seen.
		mPreTime = System.currentTimeMillis();
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	class IncomingCallListener extends PhoneStateListener {
		
		private int mPreState = 0;
		private Context mContext;
		
		public IncomingCallListener(Context context) {
			
			mContext = context;
			mPreState = TelephonyManager.CALL_STATE_IDLE;
		}

		@Override
		public void onCallStateChanged(int state, String number) {
			
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				
				// An idle state with no off-hook seen before, such as the current state reported
				// at registration, is ignored, so the duration is reported once, after a real
				// hang-up.
				if (mPreState == TelephonyManager.CALL_STATE_OFFHOOK) {
			
					long callTimeMillis = (System.currentTimeMillis() - mPreTime);

					TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

					// Unregisters before the callback, so a later idle state cannot report the
					// same call again.
					telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);

					mCallback.onHangUp(callTimeMillis);
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				
				mPreState = TelephonyManager.CALL_STATE_OFFHOOK;
			}
		}
	}
	
	public interface OutgoingCallTimeListener {

		public void onHangUp(long time);
	}

}
