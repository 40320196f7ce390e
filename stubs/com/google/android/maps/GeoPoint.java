/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves and
 * which is a map renderer: it keeps the overlays, centre and zoom, places points on a plain
 * background and hands taps to the overlays. No map tiles are drawn.
 */
package com.google.android.maps;

/**
 * Equality is identity, unlike the library's GeoPoint.
 */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int _latitudeE6, int _longitudeE6) {
		latitudeE6 = _latitudeE6;
		longitudeE6 = _longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	@Override
	public String toString() {
		return latitudeE6 + "," + longitudeE6;
	}
}
