// Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location). Written from the callers only; not Google's code.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;

/**
 * Passes on the platform LocationManager's fixes from the GPS and network providers (those the
 * device has). Needs the location permission, like the platform calls it makes.
 */
public class FusedLocationProviderClient {

	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final LocationManager mLocationManager;
	private final HashMap<LocationCallback, LocationListener> mListeners = new HashMap<>();

	FusedLocationProviderClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Each fix reaches the callback as a one-fix LocationResult on the given looper. Asking again
	 * with the same callback replaces the earlier request.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
		removeLocationUpdates(callback);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
			}
		};
		for (String provider : PROVIDERS) {
			if (mLocationManager.getAllProviders().contains(provider)) {
				mLocationManager.requestLocationUpdates(provider, request.interval, 0f, listener, looper);
			}
		}
		mListeners.put(callback, listener);
	}

	public void removeLocationUpdates(LocationCallback callback) {
		LocationListener listener = mListeners.remove(callback);
		if (listener != null) {
			mLocationManager.removeUpdates(listener);
		}
	}

	/** Completes with the newest of the providers' last known fixes, or null if none. */
	public Task<Location> getLastLocation() {
		Location best = null;
		for (String provider : PROVIDERS) {
			if (mLocationManager.getAllProviders().contains(provider)) {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		}
		return Tasks.forResult(best);
	}
}
