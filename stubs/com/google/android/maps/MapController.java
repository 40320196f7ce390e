/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves and
 * which is a map renderer: it keeps the overlays, centre and zoom, places points on a plain
 * background and hands taps to the overlays. No map tiles are drawn.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView _mapView) {
		mapView = _mapView;
	}

	/**
	 * Jumps at once, where the library's animates.
	 */
	public void animateTo(GeoPoint _point) {
		setCenter(_point);
	}

	public void setCenter(GeoPoint _point) {
		mapView.center = _point;
		mapView.invalidate();
	}

	public int setZoom(int _zoom) {
		mapView.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, _zoom));
		mapView.invalidate();
		return mapView.zoom;
	}

	/** the largest zoom at which both spans fit in the view */
	public void zoomToSpan(int _latSpanE6, int _lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while ((zoom > 1) && ((_latSpanE6 > mapView.getLatitudeSpan(zoom)) || (_lonSpanE6 > mapView.getLongitudeSpan(zoom))))
			zoom--;
		setZoom(zoom);
	}
}
