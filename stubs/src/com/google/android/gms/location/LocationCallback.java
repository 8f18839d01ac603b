// Stand-in for Google Play services' LocationCallback (com.google.android.gms.location). Written from the callers only; not Google's code.
package com.google.android.gms.location;

public abstract class LocationCallback {

	public void onLocationResult(LocationResult locationResult) {
	}
}
