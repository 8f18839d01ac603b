// Stand-in for Google Play services' Polyline (com.google.android.gms.maps.model). Written from the callers only; not Google's code.
package com.google.android.gms.maps.model;

import java.util.List;

/** A polyline on a map; remove() takes it off the map's list it was added to. */
public final class Polyline {

	final PolylineOptions options;
	private final List<Polyline> owner;

	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.options = options;
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}
}
