/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves and
 * which is a map renderer: it keeps the overlays, centre and zoom, places points on a plain
 * background and hands taps to the overlays. No map tiles are drawn.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	static final int MAX_ZOOM = 21;
	private static final int TILE = 256;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private boolean builtInZoomControls;

	public MapView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean _on) {
		// Only keeps the flag; unlike the library, no zoom controls appear.
		builtInZoomControls = _on;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** micro-degrees per pixel at a zoom level */
	private static double e6PerPixel(int _zoom) {
		return 360e6 / (TILE * Math.pow(2, _zoom));
	}

	private int width() {
		return (getWidth() > 0) ? getWidth() : TILE;
	}

	private int height() {
		return (getHeight() > 0) ? getHeight() : TILE;
	}

	int getLatitudeSpan(int _zoom) {
		return (int) (height() * e6PerPixel(_zoom));
	}

	int getLongitudeSpan(int _zoom) {
		return (int) (width() * e6PerPixel(_zoom));
	}

	public int getLatitudeSpan() {
		return getLatitudeSpan(zoom);
	}

	public int getLongitudeSpan() {
		return getLongitudeSpan(zoom);
	}

	/** a flat projection around the centre */
	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint _in, Point _out) {
				Point p = (_out != null) ? _out : new Point();
				double scale = e6PerPixel(zoom);
				p.x = (int) Math.round(width() / 2.0 + (_in.getLongitudeE6() - center.getLongitudeE6()) / scale);
				p.y = (int) Math.round(height() / 2.0 - (_in.getLatitudeE6() - center.getLatitudeE6()) / scale);
				return p;
			}

			public GeoPoint fromPixels(int _x, int _y) {
				double scale = e6PerPixel(zoom);
				return new GeoPoint((int) (center.getLatitudeE6() - (_y - height() / 2.0) * scale),
					(int) (center.getLongitudeE6() + (_x - width() / 2.0) * scale));
			}
		};
	}

	@Override
	protected void onDraw(Canvas _canvas) {
		_canvas.drawColor(Color.rgb(0xe8, 0xe4, 0xd8));
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(_canvas, this, false);
	}

	/** a tap goes to the overlays, topmost first, until one takes it */
	@Override
	public boolean onTouchEvent(MotionEvent _event) {
		// Unlike the library, drags never pan the map; only the lift of a touch goes to the
		// overlays.
		if (_event.getAction() != MotionEvent.ACTION_UP)
			return true;
		GeoPoint point = getProjection().fromPixels((int) _event.getX(), (int) _event.getY());
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i).onTap(point, this))
				return true;
		return false;
	}
}
