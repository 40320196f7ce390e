/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves and
 * which is a map renderer: it keeps the overlays, centre and zoom, places points on a plain
 * background and hands taps to the overlays. No map tiles are drawn.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas _canvas, MapView _mapView, boolean _shadow) {
	}

	/** true when the overlay took the tap */
	public boolean onTap(GeoPoint _point, MapView _mapView) {
		return false;
	}
}
