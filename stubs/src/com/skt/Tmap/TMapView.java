// Stand-in for the T map SDK's TMapView (com.skt.Tmap). Written from TrackingThread's calls; not the vendor's code.
package com.skt.Tmap;

/**
 * Holds the map centre and the current location point; draws nothing. Both start at 0,0.
 * Fields are volatile because TrackingThread reads and writes them from its own thread.
 */
public class TMapView {

	private volatile TMapPoint mCenterPoint = new TMapPoint(0, 0);
	private volatile TMapPoint mLocationPoint = new TMapPoint(0, 0);

	public void setCenterPoint(double longitude, double latitude) {
		mCenterPoint = new TMapPoint(latitude, longitude);
	}

	public TMapPoint getLocationPoint() {
		return mLocationPoint;
	}
}
