/*
 * Wraps the telephony and connectivity services to report the device id, the phone number in
 * domestic form, the OS version, the model, and operator names. It also reports whether mobile
 * data or Wi-Fi is connected.
 */
package com.miroro.tmobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfoManager {
	private Context mContext;
	private TelephonyManager mTelephonyManager;
	private ConnectivityManager mConnectivityManager;
	
	public DeviceInfoManager(Context context) {
		mContext = context;
		mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public String getDeviceID() {
		return mTelephonyManager.getDeviceId();
	}
	
	public String getPhoneNumber() {
		String phoneNumber = mTelephonyManager.getLine1Number();		
		if(phoneNumber != null) {
			// Both +821012345678 and 821012345678 become 01012345678; other numbers and null pass
			// through unchanged.
			if(phoneNumber.startsWith("+82")) {
				phoneNumber = phoneNumber.replace("+82", "0");
			}
			else if(phoneNumber.startsWith("82")) {
				// only the country code prefix is replaced
				phoneNumber = "0" + phoneNumber.substring(2);
			}
		}		
		return phoneNumber;
	}
	
	public String getOsVersion() {
		// Both build getters return an empty string instead of null.
		return (Build.VERSION.RELEASE != null) ? Build.VERSION.RELEASE : "";
	}
	
	public String getProductName() {		
		return (Build.MODEL != null) ? Build.MODEL : "";
	}	
	
	public String getNetworkOperatorName() {
		return mTelephonyManager.getNetworkOperatorName();
	}
	
	public String getSimOperatorName() {
		// Returns null unless the SIM is ready, so callers must handle null as well as an empty
		// name.
		int simState = mTelephonyManager.getSimState();
		if(simState == TelephonyManager.SIM_STATE_READY)
			return mTelephonyManager.getSimOperatorName();
		else
			return null;
	}	
	
	public boolean isMobileNetworkAvailable() {
		boolean result = false;
		if(mConnectivityManager != null) {
			NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Counts only when the network is both available and connected; a missing connectivity
			// service or network type gives false.
			if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
				result = true;
		}
		return result;
	}
	
	public boolean isWifiAvailable() {
		boolean result = false;
		if(mConnectivityManager != null) {
			// Applies the same test to Wi-Fi.
			NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
				result = true;
		}
		return result;
	}

}
