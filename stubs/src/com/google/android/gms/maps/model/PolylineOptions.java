// Stand-in for Google Play services' PolylineOptions (com.google.android.gms.maps.model). Written from the callers only; not Google's code.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services' PolylineOptions, this stub has no getters; its points and style stay in
 * package-private fields.
 */
public final class PolylineOptions {

	final List<LatLng> points = new ArrayList<>();
	boolean geodesic;
	boolean visible = true;
	int color = 0xff000000;
	float width = 10f;

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}

	public PolylineOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}
}
