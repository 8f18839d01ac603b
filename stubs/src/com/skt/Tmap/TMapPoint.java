// Stand-in for the T map SDK's TMapPoint (com.skt.Tmap). Written from the callers only; not the vendor's code.
package com.skt.Tmap;

/** A latitude/longitude pair. */
public class TMapPoint {

	private final double mLatitude;
	private final double mLongitude;

	public TMapPoint(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
