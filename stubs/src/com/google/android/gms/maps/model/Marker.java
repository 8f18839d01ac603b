// Stand-in for Google Play services' Marker (com.google.android.gms.maps.model). Written from the callers only; not Google's code.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map; remove() takes it off the map's list it was added to. */
public final class Marker {

	private final String id;
	final MarkerOptions options;
	private final List<Marker> owner;

	public Marker(String id, MarkerOptions options, List<Marker> owner) {
		this.id = id;
		this.options = options;
		this.owner = owner;
	}

	public String getId() {
		return id;
	}

	public void remove() {
		owner.remove(this);
	}
}
