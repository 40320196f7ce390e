/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves and
 * which is a map renderer: it keeps the overlays, centre and zoom, places points on a plain
 * background and hands taps to the overlays. No map tiles are drawn.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
