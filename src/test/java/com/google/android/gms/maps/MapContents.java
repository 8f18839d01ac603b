package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/** What is on the stand-in map, and a tap on one of its markers. */
public class MapContents {

    public static List<Marker> markers(GoogleMap map) {
        return new ArrayList<>(map.markers);
    }

    public static List<Polyline> polylines(GoogleMap map) {
        return new ArrayList<>(map.polylines);
    }

    public static List<Circle> circles(GoogleMap map) {
        return new ArrayList<>(map.circles);
    }

    /** The driver taps a marker: the map hands it to its click listener. */
    public static void tap(GoogleMap map, Marker marker) {
        map.onMarkerClickListener.onMarkerClick(marker);
    }
}
