/*
 * Robolectric tests that check the data layer through the program's home screen. Most tests start
 * ActivityTopList with TestApp.start, which brings up the bundle (DAB), the database and the
 * location and theme managers. They then query those process-wide singletons and LL directly
 * rather than the screens. Because that state is static, the @After hook ends the simulated
 * process between tests. Some tests depend on the order of their steps: a favourite set before a
 * restart, a scrub before a reload, and a provider enabled between pause and resume.
 */
package com.syvito.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.syvito.TestApp;
import com.syvito.common.AnnotationManager;
import com.syvito.common.DB;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.ThemeFavorites;
import com.syvito.common.ThemeManagerDB;
import com.syvito.common.ThemeNearby;
import com.syvito.common.ThemeSearch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The data layer as the program's first screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * Runs after every test, so whatever the test's start left in the static instances is ended
	 * before the next test starts.
	 */
	@After
	public void endProcess() throws Exception {
		TestApp.endProcess();
	}

	/**
	 * Maps locations to their titles in list order, so an assertion can compare one string such as
	 * "[Harbour Park]"; an empty list gives "[]".
	 */
	static List<String> titles(List<Location> _locations) {
		List<String> titles = new ArrayList<String>();
		for (Location l : _locations)
			titles.add(l.getTitle());
		return titles;
	}

	@Test
	public void firstStartUnpacksLoadsAndAnnouncesTheData() {
		ActivityTopList home = TestApp.start(ActivityTopList.class);

		// The start must both mark the bundle unpacked and leave a real "database.db" file at the
		// application's database path.
		assertTrue(DAB.instance.isUnpacked());
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("database.db").isFile());
		// 53 is the number of locations in the sample data that the start loads.
		assertEquals(53, LocationManager.instance().nlocations());
		// themes are loaded after the locations: a theme keeps only themes that have some
		assertEquals("[Harbour Park]", titles(ThemeManagerDB.instance().getThemeByTitle("Parks").getLocations()).toString());
		// assertEquals goes through equals, so two separately built ThemeOrderComparator objects
		// must count as one ordering.
		assertEquals("one theme order", new com.syvito.common.Theme.ThemeOrderComparator(), new com.syvito.common.Theme.ThemeOrderComparator());
		// After unpacking, the welcome page resolves to a file path; before it this lookup would
		// be null.
		assertNotNull(DAB.instance.getPath("welcome", "index.html"));
		// DatabaseReady reached the home list: the events tab needs the loaded events theme
		List<String> tabs = new ArrayList<String>();
		// The tab titles are collected so that a failure message shows the whole list that the
		// home screen verified.
		for (AbstractTab tab : home.tabsOK)
			tabs.add(tab.getTitle());
		assertTrue(tabs.toString(), tabs.contains("Events"));
	}

	@Test
	public void theBundleIsUnpackedOncePerVersionCode() throws Exception {
		TestApp.start(ActivityTopList.class);
		DAB dab = (DAB) DAB.instance;
		// The welcome file is deleted so that a later unpack shows whether it wrote the bundle's
		// files again.
		File welcome = new File(DAB.instance.getPath("welcome", "index.html"));
		assertTrue(welcome.delete());

		// With the version code unchanged, the call succeeds but must not restore the deleted
		// file.
		assertTrue(dab.unpackIfNeeded());
		assertFalse("a second start leaves the files alone", welcome.exists());

		Context context = RuntimeEnvironment.getApplication();
		// The shadow package manager hands out its own PackageInfo, so changing versionCode here
		// simulates an upgrade without reinstalling.
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		info.versionCode = 2;
		assertTrue(dab.unpackIfNeeded());
		assertTrue("a new version unpacks again", welcome.exists());
	}

	/**
	 * The favourite flag must reach storage, because the second start reloads every location from
	 * scratch.
	 */
	@Test
	public void aFavouriteSurvivesARestart() throws Exception {
		TestApp.start(ActivityTopList.class);
		LocationManager.instance().findLocationWithGUID("l00citadelmuseum").setFavorite(true);

		TestApp.endProcess();
		TestApp.start(ActivityTopList.class);
		Location museum = LocationManager.instance().findLocationWithGUID("l00citadelmuseum");
		assertTrue(museum.isFavorite());
		assertEquals("[Citadel Museum]", titles(new ThemeFavorites().getLocations()).toString());
		// ThemeFavorites is rebuilt after the change, so its list reflects the flag as it is now;
		// after clearing, it must be empty.
		museum.setFavorite(false);
		assertTrue(new ThemeFavorites().getLocations().isEmpty());
	}

	@Test
	public void searchFindsTitlesAndSummariesFromThreeLetters() throws Exception {
		TestApp.start(ActivityTopList.class);
		LocationManagerDB index = LocationManagerDB.instance();
		// the index can't be written while the database is held: the update is still running
		synchronized (DB.instance()) {
			// Requested while this thread holds the DB monitor, so the update cannot finish and
			// must still report itself as running.
			index.requestFullTextUpdate();
			assertTrue(index.isFullTextUpdating());
		}
		// Once the monitor is released, await polls until the background update reports that it
		// has ended.
		assertTrue("and ends", TestApp.await(() -> !index.isFullTextUpdating()));
		final ThemeSearch search = new ThemeSearch();
		// The search is set again on each poll, so the query runs against the index as it stands
		// at that moment rather than once too early.
		assertTrue(TestApp.await(() -> {
			search.setSearch("cit");
			return !search.getLocations().isEmpty();
		}));
		assertEquals("[Citadel Museum]", titles(search.getLocations()).toString());
		// "shipw" is not in the title "Maritime Museum", so this hit has to come from the summary
		// text.
		search.setSearch("shipw");
		assertEquals("[Maritime Museum]", titles(search.getLocations()).toString());
		// Two letters return nothing, even though "cit" with one more letter matched: the search
		// needs at least three.
		search.setSearch("ci");
		assertTrue(search.getLocations().isEmpty());
	}

	@Test
	public void aScrubbedMemoryFindsNothingUntilTheNextLoad() {
		TestApp.start(ActivityTopList.class);
		LocationManagerDB locations = LocationManagerDB.instance();
		// The theme is taken before the scrub, so the same Theme object is used for the lookups
		// both before and after the reload.
		com.syvito.common.Theme parks = ThemeManagerDB.instance().getThemeByTitle("Parks");
		locations.scrubMemory();
		// After scrubMemory, lookups by text, by GUID and by theme all find nothing until
		// loadLocations runs again.
		assertTrue(locations.findLocationsMatching("cit").isEmpty());
		assertNull(locations.findLocationWithGUID("l00citadelmuseum"));
		assertTrue(locations.findLocationsWithTheme(parks).isEmpty());
		locations.loadLocations();
		assertEquals("[Harbour Park]", titles(locations.findLocationsWithTheme(parks)).toString());
	}

	@Test
	public void aFixArrivesOnceLocationIsTurnedOnAfterTheStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted so that the only thing stopping a fix is that
		// every provider is disabled.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : system.getAllProviders())
			shadowOf(system).setProviderEnabled(provider, false);
		// Built directly instead of through TestApp.start, so the activity controller stays
		// available for the pause and resume below.
		org.robolectric.android.controller.ActivityController<ActivityTopList> home = org.robolectric.Robolectric.buildActivity(ActivityTopList.class).setup();
		TestApp.settle();
		// the user turns the GPS on in the settings and comes back
		home.pause();
		shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		home.resume();
		// The simulated fix is only seen if the resume registered for the GPS provider that has
		// just been enabled.
		MapsTest.fix(44.6471, -63.5701);
		assertTrue(LL.hasUserLL());
		assertEquals(44.6471, LL.getUserLocation().latitude, 1e-6);
	}

	@Test
	public void nearbyOrdersByDistanceFromTheFix() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		TestApp.start(ActivityTopList.class);
		android.location.Location fix = new android.location.Location("gps");
		fix.setLatitude(44.6471);
		fix.setLongitude(-63.5701);
		fix.setTime(System.currentTimeMillis());
		// The shadow delivers the fix to the registered listeners; idle(50) then lets the main
		// looper process it.
		shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		TestApp.idle(50);

		assertEquals(44.6471, LL.getUserLocation().latitude, 1e-6);
		List<String> nearby = titles(new ThemeNearby().getLocations());
		// Nearby lists places closest first; Lighthouse Cafe and Ferry Terminal are both left out,
		// for the reasons given in the messages.
		assertEquals("Maritime Museum", nearby.get(0));
		assertTrue(nearby.toString(), nearby.indexOf("Harbour Park") < nearby.indexOf("Citadel Museum"));
		assertFalse("inaccurate", nearby.contains("Lighthouse Cafe"));
		assertFalse("ignored in nearby", nearby.contains("Ferry Terminal"));
		// The maritime museum lies almost at the fix, so its distance to the user is below 20 in
		// whatever unit getDistanceToUser returns.
		assertTrue(LocationManager.instance().findLocationWithGUID("l0maritimemuseum").getDistanceToUser() < 20);
	}

	@Test
	public void lateUnpackPutsAListingsFilesWhereItsPathIsFound() {
		TestApp.start(ActivityTopList.class);
		// A listing that is not yet unpacked has no path; lateUnpack with true makes its info.html
		// findable.
		assertNull(DAB.instance.getPath("l00000gallery000", "info.html"));
		DAB.instance.lateUnpack("l00000gallery000", true);
		assertNotNull(DAB.instance.getPath("l00000gallery000", "info.html"));
	}

	@Test
	public void pushSetupInitialisesParseWithTheSettingsKeys() throws Exception {
		// The test runner's application must be DAMApplication, whose startup is expected to have
		// configured Parse before this check.
		assertTrue(RuntimeEnvironment.getApplication() instanceof DAMApplication);
		// ParsePlugins and its methods are reached by reflection with setAccessible, because this
		// test cannot call them directly.
		Class<?> parsePlugins = Class.forName("com.parse.ParsePlugins");
		java.lang.reflect.Method get = parsePlugins.getDeclaredMethod("get");
		get.setAccessible(true);
		// get is static, so it is invoked with a null receiver and returns the plugins object that
		// holds the configuration.
		Object plugins = get.invoke(null);
		java.lang.reflect.Method applicationId = parsePlugins.getDeclaredMethod("applicationId");
		applicationId.setAccessible(true);
		// The application id must be the key that the settings supply.
		assertEquals("sampletown-app", applicationId.invoke(plugins));
	}
}
