// Stand-in for Google Play services' OnMapReadyCallback (com.google.android.gms.maps). Written from the callers only; not Google's code.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
