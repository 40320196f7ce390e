/*
 * Robolectric tests that start the home list, tap its tabs and rows, and follow each started
 * activity to the place lists and place screens. They check titles, summaries, distances, web
 * pages, menu actions, audio and links against the stub data. The helpers read rows by building
 * every adapter view, and places takes the list embedded under the tab id "tab_list". After each
 * test the app's statics are reset.
 */
package com.syvito.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvito.TestApp;
import com.syvito.common.AbstractItem;
import com.syvito.common.LL;
import com.syvito.common.LocationManager;

import org.jsonx.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The theme, list and place screens, from the home list. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

	@After
	public void endProcess() throws Exception {
		// Without this reset, the singletons and favourites one test leaves in statics would carry
		// over into the next test, because Robolectric does not reset them.
		TestApp.endProcess();
	}

	static <T extends Activity> T next(Activity _from, Class<T> _class) {
		return TestApp.next(_from, _class);
	}

	/** the places list inside a places screen */
	static ActivityLocationsList places(Activity _from) {
		// The places screen is a tab activity; its list is the activity that EmbeddedActivities
		// started for "tab_list", so it is reachable only after next has set the screen up.
		ActivityLocationsTab tabs = next(_from, ActivityLocationsTab.class);
		return (ActivityLocationsList) tabs.getLocalActivityManager().getActivity("tab_list");
	}

	static List<String> rows(Activity _screen) {
		ListView list = (ListView) _screen.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		// Each row's view is built fresh with a null convertView, and its title is read;
		// placeholder rows such as "No Favorites Added" or "No Matches" count as rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
			rows.add(title.getText().toString());
		}
		return rows;
	}

	static String summary(Activity _screen, int _row) {
		ListView list = (ListView) _screen.findViewById(R.id.list);
		// Reads the summary text of one row built the same way; a row outside the adapter's range
		// throws.
		return ((TextView) list.getAdapter().getView(_row, null, list).findViewById(R.id.summary)).getText().toString();
	}

	static void tapRow(Activity _screen, String _title) {
		// indexOf finds the first row with exactly this title, and the failure message lists every
		// row.
		int position = rows(_screen).indexOf(_title);
		assertTrue(_title + " in " + rows(_screen), position >= 0);
		ListView list = (ListView) _screen.findViewById(R.id.list);
		// The position is passed as both the position and the id; the short idle lets the activity
		// that the click starts be recorded, so next can find it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		TestApp.idle(10);
	}

	static ShadowActivity shadow(Activity _activity) {
		return TestApp.shadow(_activity);
	}

	/**
	 * Returns the home list because the tapped tab starts its screen from there, so callers hand
	 * the result to next.
	 */
	static Activity open(ActivityTopList _home, String _tab) {
		HomeListTest.tap(_home, _tab);
		return _home;
	}

	/** Things to Do > Things to Do > Museums: the museums' places list */
	static ActivityLocationsList museums(ActivityTopList _home) {
		// Follows root theme, then subtheme, then the places list; each step depends on the row
		// titles in the stub data.
		ActivityThemesList roots = next(open(_home, "Things to Do"), ActivityThemesList.class);
		tapRow(roots, "Things to Do");
		ActivityThemesList subthemes = next(roots, ActivityThemesList.class);
		tapRow(subthemes, "Museums");
		return places(subthemes);
	}

	@Test
	public void themeTabsDrillIntoSubthemesAndEndInPlaces() throws Exception {
		ActivityTopList home = TestApp.start(ActivityTopList.class);

		ActivityThemesList roots = next(open(home, "Things to Do"), ActivityThemesList.class);
		assertEquals("[Things to Do, Food and Drink]", rows(roots).toString());
		tapRow(roots, "Things to Do");
		ActivityThemesList subthemes = next(roots, ActivityThemesList.class);
		assertEquals("[Parks, Museums]", rows(subthemes).toString());
		tapRow(subthemes, "Museums");
		assertEquals("[Citadel Museum, Maritime Museum]", rows(places(subthemes)).toString());

		assertEquals("[Lighthouse Cafe]", rows(places(open(home, "Food"))).toString());
		assertEquals("[Walk Stop 1: Pier, Walk Stop 2: Boardwalk]", rows(places(open(home, "Tours"))).toString());

		ActivityThemesList regions = next(open(home, "Regions"), ActivityThemesList.class);
		assertEquals("[Old Town]", rows(regions).toString());
		tapRow(regions, "Old Town");
		List<String> inOldTown = rows(places(regions));
		// Only the size and membership are checked, so the order of the two Old Town places is
		// free.
		assertEquals(inOldTown.toString(), 2, inOldTown.size());
		assertTrue(inOldTown.toString(), inOldTown.contains("Harbour Park") && inOldTown.contains("Citadel Museum"));

		assertEquals("[Museums, Parks]", rows(next(open(home, "Museums and Parks"), ActivityThemesList.class)).toString());
		// A tab built from JSON that includes the Museums theme can start its screen from the home
		// list without being tapped, and it ends in the same two museums.
		AbstractTab mobile = AbstractTab.createTab(new JSONObject("{\"id\": \"MobileTab\", \"title\": \"Museums\", \"includes\": [\"Museums\"]}"));
		mobile.startActivity(home);
		assertEquals("[Citadel Museum, Maritime Museum]", rows(places(home)).toString());
	}

	@Test
	public void listsOfEventsCouponsFavouritesAndNearbyPlaces() throws Exception {
		ActivityTopList home = TestApp.start(ActivityTopList.class);

		ActivityLocationsList events = places(open(home, "Events"));
		assertEquals("the expired fair is left out", "[Night Market]", rows(events).toString());
		// The event summary shows the date range and then the daily hours, for the first row after
		// the expired fair is dropped.
		assertEquals("01/01/2026 - 31/12/2099, 18:00-23:00", summary(events, 0));

		ActivityLocationsTab coupons = next(open(home, "Coupons"), ActivityLocationsTab.class);
		// The tab's label comes from android.R.id.title in its tab view, which the framework
		// TabHost builds.
		assertEquals("Coupons", ((TextView) coupons.getTabHost().getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title)).getText().toString());
		assertEquals("[Two for One Lunch]", rows(coupons.getLocalActivityManager().getActivity("tab_list")).toString());

		assertEquals("[No Favorites Added]", rows(places(open(home, "Favorites"))).toString());
		// The favourite is set directly on the stored location; reopening the tab lists it, so the
		// list is built anew on each open.
		LocationManager.instance().findLocationWithGUID("l0maritimemuseum").setFavorite(true);
		assertEquals("[Maritime Museum]", rows(places(open(home, "Favorites"))).toString());

		// With the user at this point, rows are nearest first; the Maritime Museum row shows a
		// distance of 1.0km.
		LL.setUserLocation(new LL(44.6401, -63.5601));
		ActivityLocationsList nearbyList = places(open(home, "What's Nearby"));
		List<String> nearby = rows(nearbyList);
		assertEquals("Maritime Museum", nearby.get(0));
		ListView rowsView = (ListView) nearbyList.findViewById(R.id.list);
		assertEquals("1.0km", ((TextView) rowsView.getAdapter().getView(0, null, rowsView).findViewById(R.id.distance)).getText().toString());
		assertFalse("a coupon is no listing", nearby.contains("Two for One Lunch"));
		assertTrue(nearby.toString(), nearby.indexOf("Maritime Museum") < nearby.indexOf("Harbour Park"));
		assertFalse(nearby.contains("Lighthouse Cafe"));
	}

	@Test
	public void aFixAfterTheStartGivesAThemesPlacesTheirDistance() throws Exception {
		// The permission is granted before the home list starts; the location fix arrives only
		// after startup.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		MapsTest.fix(44.6401, -63.5601);
		ListView rowsView = (ListView) museums(home).findViewById(R.id.list);
		// Row 1 of the museums list is the Maritime Museum, and it shows 1.0km once the later fix
		// is known.
		assertEquals("1.0km", ((TextView) rowsView.getAdapter().getView(1, null, rowsView).findViewById(R.id.distance)).getText().toString());
	}

	@Test
	public void searchBuildsItsIndexThenFindsPlacesFromThreeLetters() throws Exception {
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		ActivityLocationsList search;
		// the index can't be written while the database is held: the screen comes back meanwhile
		synchronized (com.syvito.common.DB.instance()) {
			search = places(open(home, "Search"));
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(search);
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(search);
		}
		// Once the lock is released, the dialog must close within TestApp.await's limit, and no
		// dialog shown during the pause and resume may still be showing.
		assertTrue(TestApp.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse("no dialog is left on the screen", dialog.isShowing());

		EditText box = (EditText) search.findViewById(R.id.search);
		box.setText("ch");
		// Two letters match nothing; "chowd" finds the cafe.
		assertEquals("[No Matches]", rows(search).toString());
		box.setText("chowd");
		assertEquals("[Lighthouse Cafe]", rows(search).toString());
	}

	@Test
	public void aPlaceShowsItsPagesAndItsMenuActs() throws Exception {
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		ActivityLocationsList list = museums(home);
		tapRow(list, "Citadel Museum");
		ActivityLocationTab place = next(list, ActivityLocationTab.class);

		TabHost tabs = place.getTabHost();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++)
			names.add(((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		// The framework TabHost lists the place's four pages in this order.
		assertEquals("[About, Details, Photos, Map]", names.toString());

		ActivityLocationDetail about = (ActivityLocationDetail) place.getLocalActivityManager().getActivity("tab_about");
		WebView page = (WebView) about.findViewById(R.id.webview);
		// The about page is loaded as data, and the test reads back the last HTML that was handed
		// to the WebView.
		String html = shadowOf(page).getLastLoadData().data;
		assertTrue(html, html.contains("<h2>Citadel Museum</h2>") && html.contains("2 Citadel Hill, Sampletown"));
		// In the HTML, the backslash in the place's text appears as %5c.
		assertTrue("a backslash is escaped as itself", html.contains("rooms A%5cB"));

		// Selecting the tab by tag makes the framework TabHost start the details activity through
		// EmbeddedActivities, so getActivity("tab_attr") is not null.
		tabs.setCurrentTabByTag("tab_attr");
		String details = ((TextView) place.getLocalActivityManager().getActivity("tab_attr").findViewById(R.id.attrTextView)).getText().toString();
		for (String line : new String[] { "+1 (555) 010-2000", "http://citadel.example/", "http://citadel.example/cafe", "http://citadel.example/tickets", "http://citadel.example/map.pdf" })
			assertTrue(details, details.contains(line));

		shadow(place).clickMenuItem(ActivityLocationTab.MENU_URL);
		// The URL menu item starts an activity that carries the place's first web address in the
		// extra "AbstractTab.url".
		assertEquals("http://citadel.example/", shadow(place).getNextStartedActivity().getStringExtra("AbstractTab.url"));
		shadow(place).clickMenuItem(ActivityLocationTab.MENU_EMAIL);
		Intent mail = shadow(place).getNextStartedActivity();
		assertTrue(mail.toUri(0), mail.toUri(0).contains("info@citadel.example"));
		shadow(place).clickMenuItem(ActivityLocationTab.MENU_PHONE);
		// The displayed number +1 (555) 010-2000 is dialled as tel:+15550102000, with only the
		// plus sign and the digits kept.
		assertEquals("tel:+15550102000", shadow(place).getNextStartedActivity().getDataString());
		shadow(place).clickMenuItem(ActivityLocationTab.MENU_ADD_FAVORITES);
		assertTrue(LocationManager.instance().findLocationWithGUID("l00citadelmuseum").isFavorite());
		shadow(place).clickMenuItem(ActivityLocationTab.MENU_REMOVE_FAVORITES);
		assertFalse(LocationManager.instance().findLocationWithGUID("l00citadelmuseum").isFavorite());

		shadow(place).clickMenuItem(ActivityLocationTab.MENU_MAKE_THIS_MY_LOCATION);
		// Making this place my location starts no activity; it only moves the user's location to
		// the place, at latitude 44.6478.
		assertEquals(null, shadow(place).getNextStartedActivity());
		assertEquals(44.6478, LL.getUserLocation().latitude, 1e-6);

		shadow(place).clickMenuItem(ActivityLocationTab.MENU_NEARBY);
		// The nearby action finishes the place screen; a new home list then opens the nearby
		// places list directly, with the Citadel first.
		assertTrue(place.isFinishing());
		ActivityTopList back = Robolectric.buildActivity(ActivityTopList.class).setup().get();
		List<String> nearby = rows(places(back));
		assertEquals("Citadel Museum", nearby.get(0));
		assertEquals("Harbour Park", nearby.get(1));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void anAudioLinkPlaysAndPauses() throws Exception {
		TestApp.start(ActivityTopList.class);
		// The detail screen is built only after the current tab and its place are set, so it shows
		// the Citadel's page.
		AbstractTab.createTab(new JSONObject("{\"id\": \"ThemesNamedTab\", \"title\": \"Museums\", \"theme\": \"Museums\"}")).makeCurrentTab();
		AbstractTab.getCurrentTab().setLocation(LocationManager.instance().findLocationWithGUID("l00citadelmuseum"));
		ActivityLocationDetail about = Robolectric.buildActivity(ActivityLocationDetail.class).setup().get();
		WebView page = (WebView) about.findViewById(R.id.webview);
		String mp3 = "http://citadel.example/tour.mp3";
		// Registers a 60-second length for this URL with ShadowMediaPlayer; without it the shadow
		// has no information for the data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DAB.context, Uri.parse(mp3)), new ShadowMediaPlayer.MediaInfo(60000, 0));

		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, mp3));
		TestApp.idle(10);
		java.lang.reflect.Field field = ActivityLocationDetail.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		// mediaPlayer is a static field of the detail screen, so it is read with get(null).
		MediaPlayer player = (MediaPlayer) field.get(null);
		// The first tap on the link plays the audio, the second pauses it, and the third plays it
		// again.
		assertTrue(player.isPlaying());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, mp3);
		assertFalse(player.isPlaying());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, mp3);
		assertTrue(player.isPlaying());
	}

	@Test
	public void aPlaceLinkJumpsToThatPlaceThroughTheHomeList() throws Exception {
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		AbstractTab tab = AbstractTab.createTab(new JSONObject("{\"id\": \"ThemesNamedTab\", \"title\": \"Museums\", \"theme\": \"Museums\"}"));
		tab.setLocation(LocationManager.instance().findLocationWithGUID("l00citadelmuseum"));
		tab.makeCurrentTab();
		ActivityLocationDetail about = Robolectric.buildActivity(ActivityLocationDetail.class).setup().get();
		WebView page = (WebView) about.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "dam://go/location/l0maritimemuseum"));
		assertEquals("Maritime Museum", AbstractTab.getNavigateToTabLocation().getTitle());
		assertTrue(about.isFinishing());

		// the home list takes over: the first tab that shows the place, down to the place itself
		ActivityTopList back = Robolectric.buildActivity(ActivityTopList.class).setup().get();
		// Each next follows the activity that the home list starts by itself, from theme to
		// subtheme to list to place, with no tap.
		ActivityThemesList roots = next(back, ActivityThemesList.class);
		ActivityThemesList subthemes = next(roots, ActivityThemesList.class);
		ActivityLocationsList list = places(subthemes);
		next(list, ActivityLocationTab.class);
		assertEquals("Maritime Museum", AbstractTab.getCurrentTab().getLocation().getTitle());
	}

	@Test
	public void welcomeAndHTMLTabsHandTheirPageToTheWebView() throws Exception {
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		ActivityWelcome welcome = next(open(home, "Welcome"), ActivityWelcome.class);
		WebView page = (WebView) welcome.findViewById(R.id.webview);
		// The welcome page is loaded from the bundle's local file path.
		assertEquals("file://" + DAB.instance.getPath("welcome", "index.html"), shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+15550199"));
		assertEquals("tel:+15550199", shadowOf(welcome).getNextStartedActivity().getDataString());
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:visit@sampletown.example"));
		assertEquals("mailto:visit@sampletown.example", shadowOf(welcome).getNextStartedActivity().getDataString());
		// a phone with no mail app
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:visit@sampletown.example"));
		assertEquals("Could not send email, sorry", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		ActivityWelcome hours = next(open(home, "Opening Hours"), ActivityWelcome.class);
		// Opening Hours loads a file from the bundle; Harbour News loads a web address.
		assertEquals("file://" + DAB.instance.getCurrentFile("l/welcome/hours.html"), shadowOf((WebView) hours.findViewById(R.id.webview)).getLastLoadedUrl());
		ActivityWelcome news = next(open(home, "Harbour News"), ActivityWelcome.class);
		assertEquals("http://sampletown.example/news.html", shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadedUrl());

		open(home, "Tourism Website");
		// The website tab opens no screen of the app; the home list starts a browser view intent
		// for the address.
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://sampletown.example/", browser.getDataString());
	}
}
