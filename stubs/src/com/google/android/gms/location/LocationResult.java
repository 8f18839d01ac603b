// Stand-in for Google Play services' LocationResult (com.google.android.gms.location). Written from the callers only; not Google's code.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/** The fixes of one delivery, oldest first. */
public final class LocationResult {

	private final List<Location> mLocations;

	LocationResult(List<Location> locations) {
		mLocations = locations;
	}

	/** The newest fix, or null if there is none. */
	public Location getLastLocation() {
		return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
	}
}
