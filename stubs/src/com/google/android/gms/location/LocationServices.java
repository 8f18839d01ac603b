// Stand-in for Google Play services' LocationServices (com.google.android.gms.location). Written from the callers only; not Google's code.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

	private LocationServices() {
	}

	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		return new FusedLocationProviderClient(context);
	}
}
