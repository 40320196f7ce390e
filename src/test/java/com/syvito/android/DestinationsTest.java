/*
 * Robolectric tests for the other destinations' builds. In each test TestApp.build picks a
 * destination's settings, that destination's home screen is started, and its buttons, tiles, rows,
 * tabs and web links are driven to check which screen or intent each one leads to. The helpers
 * turn a series of clicks into a list of short strings (opens) and read image widths (width), so
 * each check is a single string comparison. Row listing and tapping come from BrowsingTest. The
 * @After hook ends the process because each build changes process-wide settings.
 */
package com.syvito.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.TestApp;
import com.syvito.clients.ActivityBFDetail;
import com.syvito.clients.ActivityBFHome;
import com.syvito.clients.ActivityCBARegion;
import com.syvito.clients.ActivityCBARegions;
import com.syvito.clients.ActivityNSNeverLost;
import com.syvito.clients.ActivityPSAirport;
import com.syvito.clients.ActivityPSContest;
import com.syvito.clients.ActivityPrototype;
import com.syvito.clients.ActivityRTDetail;
import com.syvito.clients.ActivityRTHome;
import com.syvito.common.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The other destinations' builds, each from its own home screen. */
@RunWith(RobolectricTestRunner.class)
public class DestinationsTest {

	/**
	 * Ends the process after each test so the next destination's build starts without this one's
	 * state.
	 */
	@After
	public void endProcess() throws Exception {
		TestApp.endProcess();
	}

	/**
	 * A typed shortcut to TestApp.next, which returns the screen that _from started, as an
	 * instance of _class.
	 */
	static <T extends Activity> T next(Activity _from, Class<T> _class) {
		return TestApp.next(_from, _class);
	}

	/** the screen each button starts */
	static List<String> opens(Activity _home, View... _buttons) {
		// For each button: click it, idle, then take the next started intent from the home
		// screen's shadow, which removes it so that each button reads only its own intent. Every
		// button must start something; otherwise next is null.
		List<String> screens = new ArrayList<String>();
		for (View button : _buttons) {
			button.performClick();
			TestApp.idle(10);
			Intent next = TestApp.shadow(_home).getNextStartedActivity();
			// With a component, the entry is the short class name without its package plus the
			// current tab's title, e.g. ".clients.ActivityBFDetail" becomes "ActivityBFDetail";
			// without one it is the action and data, e.g. a DIAL intent with its tel: URI.
			screens.add((next.getComponent() == null) ? next.getAction() + " " + next.getData()
				: next.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + AbstractTab.getCurrentTab().getTitle());
		}
		return screens;
	}

	static int width(ImageView _view) {
		// The drawable must be a BitmapDrawable, or the cast fails; the result is the pixel width
		// of the image that was actually loaded.
		return ((BitmapDrawable) _view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void theBFHomesTilesOpenTheirTabsAndAPlaceOpensTheBFDetail() throws Exception {
		// Selects the battlefords2015 settings before any screen starts, so the home screen reads
		// this destination's layout.
		TestApp.build("battlefords2015");
		ActivityBFHome home = TestApp.start(ActivityBFHome.class);
		assertEquals(160, width(home.uiBannerImageView));
		// Three tiles open location tabs and the contact button dials; each entry carries the tab
		// title that was current after its click.
		assertEquals("[ActivityLocationsTab My Trip, ActivityLocationsTab What's Nearby, ActivityLocationsTab Events, android.intent.action.DIAL tel:1-800-555-0100]",
			opens(home, home.uiMyTripImageButton, home.uiNearbyImageButton, home.uiEventsImageButton, home.uiContactImageButton).toString());
		// The search view is checked with a raw ACTION_DOWN at (1,1) rather than a click, and it
		// must make Search the current tab.
		home.uiSearchView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("Search", AbstractTab.getCurrentTab().getTitle());
		View[] tiles = { home.uiStayImageButton, home.uiRestaurantsImageButton, home.uiServicesImageButton, home.uiActivitiesImageButton };
		List<String> places = new ArrayList<String>();
		ActivityLocationsList activities = null;
		// Each tile opens a places list; activities keeps only the last one (the activities tile),
		// and that is the list tapped below.
		for (View tile : tiles) {
			tile.performClick();
			places.addAll(BrowsingTest.rows(activities = BrowsingTest.places(home)));
		}
		assertEquals("[Riverside Inn, River Diner, Visitor Centre, Fort Museum]", places.toString());
		BrowsingTest.tapRow(activities, "Fort Museum");
		ActivityBFDetail fort = next(activities, ActivityBFDetail.class);
		assertEquals("Fort Museum", fort.uiTitleView.getText().toString());
		// Phone dials and mail opens a chooser whose data is null; the web, photos and map buttons
		// open screens while the current tab stays "Activities".
		assertEquals("[android.intent.action.DIAL tel:+1 (555) 020-1000, android.intent.action.CHOOSER null, ActivityExternalWeb Activities, ActivityLocationPhotos Activities,"
			+ " ActivityLocationMap Activities]", opens(fort, fort.uiPhoneImageButton, fort.uiMailImageButton, fort.uiWebImageButton, fort.uiPhotoImageButton, fort.uiMapImageButton).toString());
		// The trip button must set the favourite flag on the place's Location, which is what My
		// Trip lists.
		fort.uiTripImageButton.performClick();
		assertTrue("added to My Trip", LocationManager.instance().findLocationWithGUID("lbffortmuseum000").isFavorite());
	}

	@Test
	public void theRTHomesTourTilesShowTheirTabsAndOpenThem() throws Exception {
		// Selects the altano settings, whose home screen is ActivityRTHome.
		TestApp.build("altano");
		ActivityRTHome home = TestApp.start(ActivityRTHome.class);
		// The tile's title and summary views are joined with ": " so that one string checks both.
		assertEquals("Boots & Bikes: Trails to ride and walk", home.uiBootsTitleTextView.getText() + ": " + home.uiBootsSummaryTextView.getText());
		assertEquals(64, width(home.uiBootsThumbImage));
		assertEquals("More Barrels, Brews & Ciders", home.uiMoreBrewsTitleTextView.getText().toString());
		// The info button opens ActivityWelcome without changing the current tab, so its entry
		// still reads "Search" from the button before it.
		assertEquals("[ActivityLocationsTab Featured Festivals, ActivityLocationsTab Search, ActivityWelcome Search]",
			opens(home, home.uiEventsImageButton, home.uiSearchImageButton, home.uiInfoImageButton).toString());
		View[] tiles = { home.uiBootsImageButton, home.uiMoreBrewsImageButton, home.uiTownImageButton, home.uiDetoursImageButton };
		List<String> places = new ArrayList<String>();
		ActivityLocationsList detours = null;
		for (View tile : tiles) {
			tile.performClick();
			places.addAll(BrowsingTest.rows(detours = BrowsingTest.places(home)));
		}
		// Old Mill Cidery appears under two tiles; detours holds the last list, which belongs to
		// the detours tile, and the tap happens there.
		assertEquals("[Trail Cycles, Old Mill Cidery, Market Square, Old Mill Cidery]", places.toString());
		BrowsingTest.tapRow(detours, "Old Mill Cidery");
		assertEquals("Old Mill Cidery", next(detours, ActivityRTDetail.class).uiTitleView.getText().toString());
	}

	@Test
	public void theArtisanRegionsListAndMapOpenARegionsDetailPhotosAndArtisans() throws Exception {
		TestApp.build("capebretonartisan");
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		// The "Regions" row opens ActivityCBARegions, a tab screen whose children come from its
		// LocalActivityManager by tag.
		ActivityCBARegions regions = next(BrowsingTest.open(home, "Regions"), ActivityCBARegions.class);
		ActivityThemesList list = (ActivityThemesList) regions.getLocalActivityManager().getActivity("tab_list");
		assertEquals("[Highlands Artisans, Lakes Artisans]", BrowsingTest.rows(list).toString());
		BrowsingTest.tapRow(list, "Lakes Artisans");
		assertEquals("[Shore Weaving]", BrowsingTest.rows(BrowsingTest.places(list)).toString());

		// Switching to the map tab makes that tab's web view load region-map.html from the bundle.
		regions.getTabHost().setCurrentTabByTag("tab_map");
		Activity map = regions.getLocalActivityManager().getActivity("tab_map");
		WebView page = (WebView) map.findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/l/media/region-map.html"));
		// The regex replaces the last path segment, e.g. ".../l/media/region-map.html" becomes
		// ".../l/media/region/Highlands%20Artisans". A true result means the client took the link
		// itself and started the region screen.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url.replaceFirst("[^/]*$", "region/Highlands%20Artisans")));
		ActivityCBARegion region = next(map, ActivityCBARegion.class);
		assertEquals("Highlands", AbstractTab.getCurrentTab().getLocation().getTitle());
		// The region screen has three tabs, one of them tagged tab_artisans, which lists the
		// region's artisans.
		assertEquals(3, region.getTabHost().getTabWidget().getTabCount());
		region.getTabHost().setCurrentTabByTag("tab_artisans");
		assertEquals("[Hill Pottery]", BrowsingTest.rows(region.getLocalActivityManager().getActivity("tab_artisans")).toString());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void neverLostListsShowTheQuickCodeWhichOpensItsScreen() throws Exception {
		TestApp.build("nshawaii");
		// no text size of its own
		App.instanceApp.getD().getJSONObject("chromed").getJSONObject("NeverLost").remove("textSize");
		// Started only after the textSize removal above, so that the list rows have no destination
		// size to read.
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		ActivityThemesList both = next(BrowsingTest.open(home, "Museums and Parks"), ActivityThemesList.class);
		BrowsingTest.tapRow(both, "Museums");
		ActivityLocationsList museums = BrowsingTest.places(both);
		ListView list = (ListView) museums.findViewById(R.id.list);
		int row = BrowsingTest.rows(museums).indexOf("Citadel Museum");
		// getView with a null convertView builds a fresh row for that position; R.id.other is the
		// view that holds the quick code text.
		TextView code = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.other);
		assertEquals("NeverLost Quick Code\u2122: 2045", code.getText().toString());
		// 13sp in pixels under the xhdpi qualifier: with a scaledDensity of 2.0 that is 26 px,
		// within a tolerance of 0.01.
		assertEquals("the list's own size, 13sp", 13 * code.getResources().getDisplayMetrics().scaledDensity, code.getTextSize(), 0.01);

		BrowsingTest.tapRow(museums, "Citadel Museum");
		ActivityLocationTab place = next(museums, ActivityLocationTab.class);
		// The place screen gains an extra tab, tagged tab_quick_code, whose activity must be
		// ActivityNSNeverLost.
		place.getTabHost().setCurrentTabByTag("tab_quick_code");
		assertEquals("the Quick Code tab", ActivityNSNeverLost.class, place.getLocalActivityManager().getActivity("tab_quick_code").getClass());
		Activity about = place.getLocalActivityManager().getActivity("tab_about");
		TextView quickCode = (TextView) about.findViewById(R.id.detail_other);
		assertEquals("NeverLost Quick Code\u2122: 2045", quickCode.getText().toString());
		// The same code line on the about tab is clickable and opens that screen on its own.
		quickCode.performClick();
		ActivityNSNeverLost neverLost = next(about, ActivityNSNeverLost.class);
		assertEquals("NeverLost Quick Code\u2122: 2045", ((TextView) neverLost.findViewById(R.id.header)).getText().toString());
		assertTrue(((TextView) neverLost.findViewById(R.id.button_description)).getText().toString().startsWith("Call NeverLost"));
		// The call button uses ACTION_CALL, not the DIAL action used by other destinations.
		assertEquals("[android.intent.action.CALL tel:+1-555-0177]", opens(neverLost, neverLost.findViewById(R.id.call)).toString());
	}

	@Test
	public void theAirportContestAndPrototypeTabsOpenTheirScreens() throws Exception {
		TestApp.build("ps");
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		ActivityPSAirport airport = next(BrowsingTest.open(home, "Airport"), ActivityPSAirport.class);
		assertEquals("[Departures, Arrivals]", BrowsingTest.rows(airport).toString());
		BrowsingTest.tapRow(airport, "Arrivals");
		// The Arrivals row passes the page address as the "AbstractTab.url" extra of the screen it
		// starts.
		assertEquals("http://m.tourism-site.example/airport/?way=arrivals&from=android", TestApp.shadow(airport).getNextStartedActivity().getStringExtra("AbstractTab.url"));
		// the first screen of a new process, as when the system restores it
		TestApp.endProcess();
		// After the process ends, ActivityPSAirport is built directly with no home screen before
		// it, and it must still list both rows.
		assertEquals("[Departures, Arrivals]", BrowsingTest.rows(org.robolectric.Robolectric.buildActivity(ActivityPSAirport.class).setup().get()).toString());

		ActivityPSContest contest = next(BrowsingTest.open(home, "Contest"), ActivityPSContest.class);
		assertTrue(shadowOf(contest.uiWebView).getLastLoadedUrl().endsWith("/l/welcome/contest.html"));
		Activity prototype = next(BrowsingTest.open(home, "Prototype"), ActivityPrototype.class);
		// The prototype screen's content has a TextView as its first child, reading "Prototype".
		assertEquals("Prototype", ((TextView) ((android.view.ViewGroup) prototype.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}
}
