/*
 * Draws a route on a map as a straight line for each step, from its start point to its end point.
 */
package com.syvito.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

/**
 * Draws a route's steps as a line on the map.
 */
public class MapRouteOverlay extends Overlay {

	private final List<MapRouteProvider.StepItem> steps;
	/**
	 * The colour and the 5-pixel width are set once in the constructor and used by every draw.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapRouteOverlay(List<MapRouteProvider.StepItem> _steps, MapView _mapView) {
		// The list is kept, not copied, so changes to it show at the next draw.
		steps = _steps;
		paint.setColor(Color.argb(0xc0, 0x20, 0x50, 0xd0));
		paint.setStrokeWidth(5);
	}

	@Override
	public void draw(Canvas _canvas, MapView _mapView, boolean _shadow) {
		// Nothing is drawn in the shadow pass, so the line is drawn once per frame.
		if (_shadow)
			return;
		for (MapRouteProvider.StepItem step : steps) {
			// Each point is projected on each draw, so the line follows panning and zooming.
			Point a = _mapView.getProjection().toPixels(LocationsOverlay.geoPoint(step.start), null);
			Point b = _mapView.getProjection().toPixels(LocationsOverlay.geoPoint(step.end), null);
			_canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}
}
