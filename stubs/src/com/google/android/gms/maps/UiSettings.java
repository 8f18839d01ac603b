// Stand-in for Google Play services' UiSettings (com.google.android.gms.maps). Written from the callers only; not Google's code.
package com.google.android.gms.maps;

/** Remembers the map's UI switches; nothing is drawn. All start off. */
public final class UiSettings {

	boolean compassEnabled;
	boolean indoorLevelPickerEnabled;
	boolean mapToolbarEnabled;
	boolean myLocationButtonEnabled;
	boolean rotateGesturesEnabled;
	boolean scrollGesturesEnabled;
	boolean tiltGesturesEnabled;
	boolean zoomControlsEnabled;
	boolean zoomGesturesEnabled;

	UiSettings() {
	}

	/** Sets the rotate, scroll, tilt and zoom gestures together. */
	public void setAllGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
		scrollGesturesEnabled = enabled;
		tiltGesturesEnabled = enabled;
		zoomGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setIndoorLevelPickerEnabled(boolean enabled) {
		indoorLevelPickerEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}
}
