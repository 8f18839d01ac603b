// Stand-in for Google Play services' MapView (com.google.android.gms.maps). Written from the callers only; not Google's code.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty view that owns one GoogleMap. The lifecycle calls the host forwards have nothing to do
 * here, except onDestroy, which drops map-ready callbacks not yet delivered.
 */
public class MapView extends FrameLayout {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private GoogleMap mMap;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	/** Hands the map to the callback on the main looper; every call gets the same map. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		if (mMap == null) {
			mMap = new GoogleMap(getContext());
		}
		final GoogleMap map = mMap;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
