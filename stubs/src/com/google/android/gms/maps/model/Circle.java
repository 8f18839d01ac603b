// Stand-in for Google Play services' Circle (com.google.android.gms.maps.model). Written from the callers only; not Google's code.
package com.google.android.gms.maps.model;

import java.util.List;

/** A circle on a map; remove() takes it off the map's list it was added to. */
public final class Circle {

	final CircleOptions options;
	private final List<Circle> owner;

	public Circle(CircleOptions options, List<Circle> owner) {
		this.options = options;
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}
}
