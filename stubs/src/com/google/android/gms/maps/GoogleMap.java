// Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps). Written from the callers only; not Google's code.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing but keeps what is put on it. The shapes on the map, the camera and the
 * settings are package-private fields; a removed marker, circle or polyline leaves its list.
 */
public final class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final Context context;
	private int nextMarkerId = 0;

	final List<Marker> markers = new ArrayList<>();
	final List<Circle> circles = new ArrayList<>();
	final List<Polyline> polylines = new ArrayList<>();
	final UiSettings uiSettings = new UiSettings();
	MapStyleOptions mapStyle;
	boolean myLocationEnabled;
	OnMarkerClickListener onMarkerClickListener;
	LatLng cameraTarget;
	float cameraZoom;

	GoogleMap(Context context) {
		this.context = context;
	}

	/** Keeps the style; null goes back to the default style. */
	public boolean setMapStyle(MapStyleOptions style) {
		mapStyle = style;
		return true;
	}

	/** Turning the layer on needs a location permission, otherwise SecurityException. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled
				&& context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
		}
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options, markers);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, circles);
		circles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines);
		polylines.add(polyline);
		return polyline;
	}
}
