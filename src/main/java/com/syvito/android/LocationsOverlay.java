package com.syvito.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.syvito.common.AbstractItem;
import com.syvito.common.LL;
import com.syvito.common.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Map pins for locations (and the user), each kind with its own marker; a tap near a pin goes to
 * the tap handler.
 */
public abstract class LocationsOverlay extends Overlay {

	public interface TapHandler {
		void onTap(LocationsOverlay _overlay, AbstractItem _item);
	}

	/** how near to a pin, in pixels, a tap takes it */
	private static final int HIT_RADIUS = 24;

	protected final List<Location> locations;
	private final TapHandler tapHandler;
	private final int markerID;
	private Bitmap marker;

	protected LocationsOverlay(List<Location> _locations, TapHandler _tapHandler, int _markerID) {
		// A null list becomes an empty one, so draw and onTap can loop without checking.
		locations = (_locations != null) ? _locations : new ArrayList<Location>();
		tapHandler = _tapHandler;
		markerID = _markerID;
	}

	/** a location can be shown on a map when it has an accurate position */
	public static boolean isUsable(Location _location) {
		// The null check comes before isValid is called on the same LL.
		return (_location != null) && (_location.getLL() != null) && _location.getLL().isValid() && !_location.isInaccurate();
	}

	static GeoPoint geoPoint(LL _ll) {
		// GeoPoint takes whole microdegrees, so a latitude of 51.5 becomes 51500000.
		return new GeoPoint(_ll.getLatitudeE6(), _ll.getLongitudeE6());
	}

	/** the points drawn, in the order of the items */
	protected List<LL> points() {
		List<LL> points = new ArrayList<LL>();
		for (Location l : locations)
			points.add(l.getLL());
		return points;
	}

	@Override
	public void draw(Canvas _canvas, MapView _mapView, boolean _shadow) {
		// Nothing is drawn in the shadow pass, so each pin is drawn once per frame.
		if (_shadow)
			return;
		// The marker is decoded on the first draw and reused after that.
		if (marker == null)
			marker = BitmapFactory.decodeResource(_mapView.getResources(), markerID);
		for (LL ll : points()) {
			// A location without a position is skipped rather than drawn.
			if (ll == null)
				continue;
			Point p = _mapView.getProjection().toPixels(geoPoint(ll), null);
			// The bitmap's bottom centre sits on the point, so the pin's tip marks the spot. A
			// 32x32 pin at (100,200) is drawn from (84,168).
			_canvas.drawBitmap(marker, p.x - (marker.getWidth() / 2), p.y - marker.getHeight(), null);
		}
	}

	/** the nearest location within reach of the tap goes to the handler */
	@Override
	public boolean onTap(GeoPoint _point, MapView _mapView) {
		// Without a handler the tap is not consumed and passes on to other overlays.
		if (tapHandler == null)
			return false;
		Point tap = _mapView.getProjection().toPixels(_point, null);
		Location nearest = null;
		// Starting at HIT_RADIUS means only pins within 24 pixels count, and each nearer one
		// replaces the last. Because the test is <=, the later location wins a tie.
		double best = HIT_RADIUS;
		for (Location l : locations) {
			Point p = _mapView.getProjection().toPixels(geoPoint(l.getLL()), null);
			// The distance is measured in screen pixels, so the reach is the same at every zoom.
			double d = Math.hypot(p.x - tap.x, p.y - tap.y);
			if (d <= best) {
				best = d;
				nearest = l;
			}
		}
		if (nearest == null)
			return false;
		tapHandler.onTap(this, nearest);
		// Returning true consumes the tap.
		return true;
	}

	public static class Pin extends LocationsOverlay {
		public Pin(List<Location> _locations, TapHandler _tapHandler) {
			super(_locations, _tapHandler, R.drawable.pin_red_32);
		}
	}

	public static class PinFeatured extends LocationsOverlay {
		public PinFeatured(List<Location> _locations, TapHandler _tapHandler) {
			super(_locations, _tapHandler, R.drawable.pin_orange_32);
		}
	}

	public static class PinTour extends LocationsOverlay {
		public PinTour(List<Location> _locations, TapHandler _tapHandler) {
			super(_locations, _tapHandler, R.drawable.pin_blue_32);
		}
	}

	public static class HIMarker extends LocationsOverlay {
		public HIMarker(List<Location> _locations, TapHandler _tapHandler) {
			super(_locations, _tapHandler, R.drawable.hi_marker);
		}
	}

	/** the user's position, when there is one; it takes no taps */
	public static class User extends LocationsOverlay {
		public User(Context _context) {
			this(R.drawable.pin_location_32);
		}

		User(int _markerID) {
			// This overlay has no locations and no handler, so it never takes a tap; points()
			// alone gives what is drawn.
			super(null, null, _markerID);
		}

		@Override
		protected List<LL> points() {
			List<LL> points = new ArrayList<LL>();
			// The list stays empty until the user's position is known, so nothing is drawn before
			// then.
			if (LL.hasUserLL())
				points.add(LL.getUserLocation());
			return points;
		}
	}

	public static class HIUser extends User {
		public HIUser(Context _context) {
			super(R.drawable.hi_map_user);
		}
	}
}
