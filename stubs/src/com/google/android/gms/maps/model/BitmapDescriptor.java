// Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms.maps.model). Written from the callers only; not Google's code.
package com.google.android.gms.maps.model;

/** Names a bitmap by its resource id. */
public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
