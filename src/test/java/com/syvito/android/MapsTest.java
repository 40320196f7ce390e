/*
 * Robolectric tests of the map tabs and the augmented-reality view, reached from the home list.
 * The NATIVE graphics mode lets the maps and the AR layout really draw into bitmaps. A stub server
 * is started before each test and stopped after it, before the process ends. Static helpers feed
 * GPS fixes (fix, also called from DataLayerTest), find overlays by exact class, read pinned
 * places and tap pins, and search views depth-first. The flows are: Regions → Old Town → map tab,
 * a tour stop's map with its route, and the same map tab turned landscape into AR and back
 * upright.
 */
package com.syvito.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.syvito.TestApp;
import com.syvito.ar.ARLayout;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The map tabs and the augmented-reality view, from the home list. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MapsTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = TestApp.startServer();
	}

	@After
	public void endProcess() throws Exception {
		// The server stops before the process ends, so nothing from the ending process reaches it.
		server.stop();
		TestApp.endProcess();
	}

	/** a location fix from the GPS, given to Android's LocationManager */
	static void fix(double _lat, double _lon) {
		// The fix is stamped with the current time and given to the shadow LocationManager, which
		// passes it to the registered listeners; idle(20) then lets them handle it.
		Application app = RuntimeEnvironment.getApplication();
		android.location.Location fix = new android.location.Location("gps");
		fix.setLatitude(_lat);
		fix.setLongitude(_lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		TestApp.idle(20);
	}

	/**
	 * Maps locations to titles in list order for one-string comparisons.
	 */
	public static List<String> titles(List<Location> _locations) {
		List<String> titles = new ArrayList<String>();
		for (Location l : _locations)
			titles.add(l.getTitle());
		return titles;
	}

	/** taps the map where the location's pin stands */
	public static void tapPin(MapView _map, Location _location) {
		// The pin's coordinates are projected to screen pixels, and an ACTION_UP is sent 4 pixels
		// above that point; idle(10) then lets any dialog or screen open.
		Point p = _map.getProjection().toPixels(LocationsOverlay.geoPoint(_location.getLL()), null);
		_map.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
		TestApp.idle(10);
	}

	/** the places that an overlay of the map pins */
	public static List<Location> pins(MapView _map, Class<? extends LocationsOverlay> _class) {
		// The overlay must exist; if none has that exact class, overlay returns null and this call
		// fails.
		return overlay(_map, _class).locations;
	}

	public static <T extends Overlay> T overlay(MapView _map, Class<T> _class) {
		// Matches by exact class with getClass(), so an overlay of a subclass of _class is not
		// returned; the first match wins, and null means none.
		for (Overlay o : _map.getOverlays())
			if (o.getClass() == _class)
				return _class.cast(o);
		return null;
	}

	@Test
	public void aPlacesMapShowsThePlacesAndTheUserAndAPinOpensItsPlace() throws Exception {
		// Only fine location is granted, which is enough for the fix and the user overlay.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		// The fix comes before the map opens, so the map can add the user overlay.
		fix(44.6480, -63.5760);
		ActivityThemesList regions = BrowsingTest.next(BrowsingTest.open(home, "Regions"), ActivityThemesList.class);
		BrowsingTest.tapRow(regions, "Old Town");
		ActivityLocationsTab tabs = BrowsingTest.next(regions, ActivityLocationsTab.class);
		tabs.getTabHost().setCurrentTabByTag("tab_map");
		ActivityLocationsMapVF screen = (ActivityLocationsMapVF) tabs.getLocalActivityManager().getActivity("tab_map");
		MapView map = (MapView) screen.findViewById(R.id.mapview_vf);

		assertEquals("[Citadel Museum]", titles(overlay(map, LocationsOverlay.Pin.class).locations).toString());
		assertEquals("[Harbour Park]", titles(overlay(map, LocationsOverlay.PinFeatured.class).locations).toString());
		// Overlays draw in list order, so the featured overlay must come after the plain one to
		// appear on top.
		assertTrue("featured pins are drawn over the others",
			map.getOverlays().indexOf(overlay(map, LocationsOverlay.PinFeatured.class)) > map.getOverlays().indexOf(overlay(map, LocationsOverlay.Pin.class)));
		assertNotNull(overlay(map, LocationsOverlay.User.class));

		tapPin(map, overlay(map, LocationsOverlay.Pin.class).locations.get(0));
		// Tapping a pin shows an alert titled with the place; its negative button opens the place.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Citadel Museum", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle(10);
		assertEquals(ActivityLocationTab.class.getName(), BrowsingTest.shadow(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Citadel Museum", AbstractTab.getCurrentTab().getLocation().getTitle());
	}

	@Test
	public void aTourStopsMapShowsTheOtherStopsAndTheRoute() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		// Routes are turned on in the settings after the start but before the map tab is built.
		ItemJSON.setString(App.instanceApp.getD(), "useMapRoutes", "true");
		fix(44.6500, -63.5760);
		ActivityLocationsList stops = BrowsingTest.places(BrowsingTest.open(home, "Tours"));
		BrowsingTest.tapRow(stops, "Walk Stop 1: Pier");
		ActivityLocationTab place = BrowsingTest.next(stops, ActivityLocationTab.class);
		TabHost tabs = place.getTabHost();
		tabs.setCurrentTabByTag("tab_map");
		ActivityLocationMap screen = (ActivityLocationMap) place.getLocalActivityManager().getActivity("tab_map");
		MapView map = (MapView) screen.findViewById(R.id.mapview);

		assertEquals("[Walk Stop 1: Pier]", titles(overlay(map, LocationsOverlay.Pin.class).locations).toString());
		assertEquals("[Walk Stop 2: Boardwalk]", titles(overlay(map, LocationsOverlay.PinTour.class).locations).toString());
		assertNotNull(overlay(map, LocationsOverlay.User.class));
		// The route overlay arrives later and is placed at index 0, below the pins, so the test
		// waits for it.
		assertTrue(TestApp.await(() -> map.getOverlays().get(0) instanceof MapRouteOverlay));
		Bitmap drawn = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		// Drawing into a 256x256 bitmap runs every overlay's draw, the route included.
		map.draw(new Canvas(drawn));

		tapPin(map, overlay(map, LocationsOverlay.Pin.class).locations.get(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle(10);
		String directions = BrowsingTest.shadow(screen).getNextStartedActivity().getStringExtra("AbstractTab.url");
		// Here the negative button starts directions. The fix 44.6500, -63.5760 is formatted with
		// six decimals as saddr, and the stop's latitude begins with 44.64.
		assertTrue(directions, directions.startsWith("http://maps.google.com/maps?f=d&saddr=44.650000,-63.576000&daddr=44.64"));
	}

	@Test
	public void inLandscapeTheMapTabShowsLabelsForThePlacesInRange() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The camera permission, the camera, location and compass features, and the accelerometer
		// and orientation sensors must all be present for the AR view to be offered.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		for (String feature : new String[] { PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_SENSOR_COMPASS })
			shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));

		ActivityTopList home = TestApp.start(ActivityTopList.class);
		// AR is turned on in the settings after the start but before the map tab opens.
		ItemJSON.setString(App.instanceApp.getD(), "augmentedRealityEnabled", "true");
		fix(44.6470, -63.5700);
		ActivityThemesList regions = BrowsingTest.next(BrowsingTest.open(home, "Regions"), ActivityThemesList.class);
		BrowsingTest.tapRow(regions, "Old Town");
		ActivityLocationsTab tabs = BrowsingTest.next(regions, ActivityLocationsTab.class);

		// the phone turned counter-clockwise
		android.hardware.SensorEvent gravity = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { 9.8f, 0, 0 }).build();
		tabs.getTabHost().setCurrentTabByTag("tab_map");
		// The landscape gravity reading is sent after the tab switch and handled during idle;
		// onConfigurationChanged is then called by hand.
		shadowOf(sensors).sendSensorEventToListeners(gravity);
		TestApp.idle(20);
		ActivityLocationsMapVF screen = (ActivityLocationsMapVF) tabs.getLocalActivityManager().getActivity("tab_map");
		screen.onConfigurationChanged(screen.getResources().getConfiguration());

		// The AR layout sits somewhere inside the view flipper, so the view tree is searched for
		// it; the map itself must be hidden.
		ARLayout ar = find((ViewGroup) screen.findViewById(R.id.view_flipper), ARLayout.class);
		assertNotNull("the AR view is shown", ar);
		assertFalse(ar.isEmptyARView());
		assertEquals(View.GONE, screen.findViewById(R.id.map).getVisibility());

		// face the Citadel Museum: its label stands in the middle of the screen
		android.location.Location user = new android.location.Location("user");
		user.setLatitude(44.6470);
		user.setLongitude(-63.5700);
		android.location.Location museum = new android.location.Location("museum");
		museum.setLatitude(44.6478);
		museum.setLongitude(-63.5800);
		android.hardware.SensorEvent heading = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION),
			new float[] { (user.bearingTo(museum) - ar.declination + 360) % 360, 0, 0 }).build();
		for (int i = 0; i < 200; i++)
			ar.onSensorChanged(heading);
		// Measured and laid out at exactly 800x480 and drawn once, so the labels have screen
		// positions before the touches.
		ar.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		ar.layout(0, 0, 800, 480);
		ar.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		// (405, 242) is just right of the centre (400, 240), where the museum's label should
		// stand.
		ar.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 405, 242, 0));
		TestApp.idle(10);
		assertEquals(ActivityLocationTab.class.getName(), BrowsingTest.shadow(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Citadel Museum", AbstractTab.getCurrentTab().getLocation().getTitle());
		// the label reaches as far left of its centre as right of it
		ar.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 385, 242, 0));
		TestApp.idle(10);
		assertEquals(ActivityLocationTab.class.getName(), BrowsingTest.shadow(screen).getNextStartedActivity().getComponent().getClassName());

		// a map tab opened in landscape, then turned upright: the map, set up now, with the places' pins
		BrowsingTest.tapRow(regions, "Old Town");
		ActivityLocationsTab again = BrowsingTest.next(regions, ActivityLocationsTab.class);
		again.getTabHost().setCurrentTabByTag("tab_map");
		ActivityLocationsMapVF map = (ActivityLocationsMapVF) again.getLocalActivityManager().getActivity("tab_map");
		// The new map tab opens while still landscape, so its map stays hidden at first.
		assertEquals(View.GONE, map.findViewById(R.id.map).getVisibility());
		// Gravity along the y axis means the phone is upright; after the configuration change the
		// map shows, with the Citadel Museum among its pins.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { 0, 9.8f, 0 }).build());
		TestApp.idle(20);
		map.onConfigurationChanged(map.getResources().getConfiguration());
		assertEquals(View.VISIBLE, map.findViewById(R.id.map).getVisibility());
		assertTrue(titles(pins((MapView) map.findViewById(R.id.mapview_vf), LocationsOverlay.Pin.class)).contains("Citadel Museum"));
	}

	/**
	 * Depth-first search in child order: a child that is an instance is returned before its own
	 * children are searched. The group itself is not tested, and null means no match anywhere
	 * below it.
	 */
	static <T extends View> T find(ViewGroup _group, Class<T> _class) {
		for (int i = 0; i < _group.getChildCount(); i++) {
			View child = _group.getChildAt(i);
			if (_class.isInstance(child))
				return _class.cast(child);
			if (child instanceof ViewGroup) {
				T found = find((ViewGroup) child, _class);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
