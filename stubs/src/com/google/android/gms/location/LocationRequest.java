// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location). Written from the callers only; not Google's code.
package com.google.android.gms.location;

/** How often updates are wanted, in milliseconds, and how precise. */
public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval = 60000L;
	long fastestInterval = 10000L;
	int priority = PRIORITY_HIGH_ACCURACY;

	public LocationRequest() {
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
