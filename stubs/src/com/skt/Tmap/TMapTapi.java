// Stand-in for the T map SDK's TMapTapi (com.skt.Tmap). Written from the callers only; not the vendor's code.
package com.skt.Tmap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Talks to the installed T map app through intents. Authentication always succeeds for a
 * non-empty key; the result is posted to the main looper, so a listener set right after the key
 * still hears it.
 */
public class TMapTapi {

	/** Package name of the T map app. */
	private static final String TMAP_PACKAGE = "com.skt.tmap.ku";

	public interface OnAuthenticationListenerCallback {
		void SKTMapApikeySucceed();
		void SKTMapApikeyFailed(String error);
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnAuthenticationListenerCallback mListener;

	public TMapTapi(Context context) {
		mContext = context;
	}

	public void setSKTMapAuthentication(final String apiKey) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) return;
				if (apiKey == null || apiKey.length() == 0) {
					mListener.SKTMapApikeyFailed("empty api key");
				} else {
					mListener.SKTMapApikeySucceed();
				}
			}
		});
	}

	public void setOnAuthenticationListener(OnAuthenticationListenerCallback listener) {
		mListener = listener;
	}

	public boolean isTmapApplicationInstalled() {
		try {
			mContext.getPackageManager().getPackageInfo(TMAP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens a route in the T map app. Keys: rStName/rStX/rStY (start), rV{n}Name/X/Y (via points,
	 * n from 1), rGoName/rGoX/rGoY (goal, required); X is longitude, Y latitude. They are passed on
	 * as query parameters of a tmap://route URI in that order.
	 */
	public boolean invokeRoute(HashMap<String, String> pathInfo) {
		if (pathInfo == null || pathInfo.get("rGoX") == null || pathInfo.get("rGoY") == null) {
			return false;
		}
		Uri.Builder builder = new Uri.Builder().scheme("tmap").authority("route");
		appendPoint(builder, pathInfo, "rSt");
		for (int i = 1; pathInfo.containsKey("rV" + i + "X"); i++) {
			appendPoint(builder, pathInfo, "rV" + i);
		}
		appendPoint(builder, pathInfo, "rGo");
		return startTmap(builder.build());
	}

	/** Opens the T map app without a route. */
	public boolean invokeTmap() {
		return startTmap(new Uri.Builder().scheme("tmap").authority("main").build());
	}

	/** Store pages where the T map app can be installed. */
	public ArrayList<String> getTMapDownUrl() {
		ArrayList<String> urls = new ArrayList<>();
		urls.add("market://details?id=" + TMAP_PACKAGE);
		return urls;
	}

	private static void appendPoint(Uri.Builder builder, HashMap<String, String> pathInfo, String prefix) {
		for (String suffix : new String[] {"Name", "X", "Y"}) {
			String value = pathInfo.get(prefix + suffix);
			if (value != null) {
				builder.appendQueryParameter(prefix + suffix, value);
			}
		}
	}

	private boolean startTmap(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(TMAP_PACKAGE);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
