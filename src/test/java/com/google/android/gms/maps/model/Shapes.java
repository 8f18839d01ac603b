/*
 * Reads back the options a marker, polyline or circle was built with, so tests can check its icon
 * resource, title, position, points, center or radius.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/** How the stand-in map's markers, lines and circles were drawn. */
public class Shapes {

    public static int icon(Marker marker) {
        return marker.options.icon.resourceId;
    }

    public static String title(Marker marker) {
        return marker.options.title;
    }

    public static LatLng position(Marker marker) {
        return marker.options.position;
    }

    /**
     * Hands back the options' own list rather than a copy.
     */
    public static List<LatLng> points(Polyline line) {
        return line.options.points;
    }

    public static LatLng center(Circle circle) {
        return circle.options.center;
    }

    public static double radius(Circle circle) {
        return circle.options.radius;
    }
}
