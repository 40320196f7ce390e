/*
 * Drives the resort guide's activities under Robolectric: each test starts a home screen through
 * TestApp, presses its buttons, drawer rows, list rows and web links, and checks what opens. It
 * checks through the adapters' row texts, the last HTML the web view loaded, or the next intent a
 * screen started. The static helpers read a list's rows by a text view id, tap a row by its title
 * and fetch the loaded page, and tapRow calls TestApp.idle(10) after each tap before the next
 * screen is looked up. Several tests rewrite schedules in the shared LocationManager data, or set
 * the user's location, before opening a screen, so the expected rows do not depend on the day the
 * suite runs.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.TestApp;
import com.syvito.android.LocationsOverlay;
import com.syvito.android.MapsTest;
import com.syvito.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The resort guide's home screens, drawer, menus and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class ResortTest {

	/**
	 * Runs after every test; the tests change shared state such as LocationManager data, the user
	 * location and the media player, and TestApp.endProcess is the one teardown between them.
	 */
	@After
	public void endProcess() throws Exception {
		TestApp.endProcess();
	}

	/**
	 * Typed wrapper so callers get the started activity as its own class without a cast.
	 */
	static <T extends Activity> T next(Activity _from, Class<T> _class) {
		return TestApp.next(_from, _class);
	}

	/**
	 * Builds a fresh view for each adapter position with getView(i, null, list) instead of reading
	 * laid-out children, so rows off screen still count. A text that is not VISIBLE (GONE or
	 * INVISIBLE) becomes "", so the result always has one entry per adapter position. For example,
	 * a list whose first row alone shows a section header gives ["header", "", ""] for that id.
	 */
	static List<String> rows(ListView _list, int _id) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < _list.getAdapter().getCount(); i++) {
			// findViewById gives null when a row has no view with that id, and the next line then
			// throws NullPointerException, so the id must exist in every row layout.
			TextView text = (TextView) _list.getAdapter().getView(i, null, _list).findViewById(_id);
			rows.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
		}
		return rows;
	}

	/**
	 * The default list and text ids are the ones most screens use, so rows(screen) gives the row
	 * titles.
	 */
	static List<String> rows(Activity _screen) {
		return rows((ListView) _screen.findViewById(R.id.uiListView), R.id.title);
	}

	static void tapRow(ListView _list, String _title) {
		// indexOf picks the first row with that exact title, so among duplicate titles only the
		// first is ever tapped. The assertion message lists all titles when the title is missing.
		int position = rows(_list, R.id.title).indexOf(_title);
		assertTrue(_title + " in " + rows(_list, R.id.title), position >= 0);
		// The position is passed as the row id too, not adapter.getItemId, so an item listener
		// that reads the id sees the position.
		_list.performItemClick(_list.getAdapter().getView(position, null, _list), position, position);
		TestApp.idle(10);
	}

	static void tapRow(Activity _screen, String _title) {
		tapRow((ListView) _screen.findViewById(R.id.uiListView), _title);
	}

	static String page(Activity _screen) {
		// Reads the data of the last loadDataWithBaseURL call recorded by Robolectric's WebView
		// shadow; a page opened with loadUrl is not seen here, which is why the weather checks use
		// getLastLoadedUrl instead.
		return shadowOf((WebView) _screen.findViewById(R.id.uiWebView)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void homeTilesOpenListingsThemesWebPagesAndMenus() {
		ActivityHIHome2014 home = TestApp.start(ActivityHIHome2014.class);

		// Each tile is clicked on the same home instance without going back, and next(home, ...)
		// fetches the activity that click started.
		home.uiPlayImageButton.performClick();
		ActivityHIListings play = next(home, ActivityHIListings.class);
		assertEquals("[Kayak Hire, Tennis Courts]", rows(play).toString());
		tapRow(play, "Kayak Hire");
		String kayak = page(next(play, ActivityHIDetail.class));
		assertTrue(kayak, kayak.contains("Kayak Hire") && kayak.contains("Single and double kayaks"));

		home.uiAudioToursImageButton.performClick();
		assertEquals("[Island Walk, Marina Walk]", rows(next(home, ActivityHIThemes.class)).toString());

		home.uiWeatherImageButton.performClick();
		ActivityHIWeb weather = next(home, ActivityHIWeb.class);
		// The weather screen loads a URL rather than HTML data, so only the URL's ending is
		// checked.
		assertTrue(shadowOf(weather.uiWebView).getLastLoadedUrl().endsWith("/weather/"));

		home.uiGettingAroundImageButton.performClick();
		List<String> transport = rows(next(home, ActivityHIMain.class));
		assertTrue(transport.toString(), transport.contains("Ferry Information") && transport.contains("Golf Buggy Rental"));
	}

	@Test
	public void theOlderHomesRingOfSegmentsOpensItsListings() {
		ActivityHIHome home = TestApp.start(ActivityHIHome.class);
		// the upper left segment of the ring (30 degrees from the left) is Play
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			home.uiTouchView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 63, 100, 0));
		// The down and up events dispatched at (63, 100) above make one tap on the ring's touch
		// view.
		TestApp.idle(10);
		assertEquals("[Kayak Hire, Tennis Courts]", rows(next(home, ActivityHIListings.class)).toString());

		// a tap on the bottom row's right image lights that image and opens the weather
		View weather = home.uiWeatherImageView;
		// x uses the image's left within its own parent, while y adds the parent's top, so the
		// centre is right only while that parent starts at the touch view's left edge. For
		// example, a parent top of 300 with an image top of 10 and height 80 gives y = 300 + 10 +
		// 40 = 350.
		float x = weather.getLeft() + weather.getWidth() / 2f, y = ((View) weather.getParent()).getTop() + weather.getTop() + weather.getHeight() / 2f;
		home.uiTouchView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// Checked between down and up: the highlighted background must be in place while the
		// finger is still down, before the up opens the weather.
		assertEquals(R.drawable.hi_home_bottom_right_selected, shadowOf(weather.getBackground()).getCreatedFromResId());
		home.uiTouchView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
		TestApp.idle(10);
		assertTrue(shadowOf(next(home, ActivityHIWeb.class).uiWebView).getLastLoadedUrl().endsWith("/weather/"));
	}

	@Test
	public void theDrawerOpensListsTheMenuAndOpensItsEntries() throws Exception {
		ActivityHIHome2014 home = TestApp.start(ActivityHIHome2014.class);
		// The drawer starts hidden and the open/close button shows it.
		assertEquals(View.GONE, home.uiDrawerLayout.getVisibility());
		home.uiOpenCloseButton.performClick();
		assertEquals(View.VISIBLE, home.uiDrawerLayout.getVisibility());
		List<String> menu = rows(home.uiDrawerListView, R.id.title);
		assertTrue(menu.toString(), menu.contains("Search") && menu.contains("Special Offers") && menu.contains("Announcements"));

		// After a drawer row is tapped the drawer is gone again, yet the later rows are tapped on
		// the same list without reopening it; performItemClick does not depend on visibility.
		tapRow(home.uiDrawerListView, "Special Offers");
		assertEquals(View.GONE, home.uiDrawerLayout.getVisibility());
		assertEquals("only offers not yet ended, in their order", "[Spa Week, Dive Days]", rows(next(home, ActivityHISpecialOffers.class)).toString());

		tapRow(home.uiDrawerListView, "Announcements");
		ActivityHIAnnouncements news = next(home, ActivityHIAnnouncements.class);
		assertEquals("[Pool Reopens]", rows(news).toString());
		// The announcement's section header holds its day; the date text is read from the first
		// row only.
		assertEquals("20/11/2026", rows((ListView) news.findViewById(R.id.uiListView), R.id.sectionHeader).get(0));

		tapRow(home.uiDrawerListView, "Search");
		ActivityHISearch search = next(home, ActivityHISearch.class);
		search.uiSearchEditText.setText("ka");
		// Two letters give the no-results row at once.
		assertEquals("[No results]", rows(search).toString());
		// The text is set again on each poll of TestApp.await, and the check passes once the list
		// shows the single match.
		assertTrue(TestApp.await(() -> {
			search.uiSearchEditText.setText("kay");
			return "[Kayak Hire]".equals(rows(search).toString());
		}));

		tapRow(home.uiDrawerListView, "Emergency Information");
		assertTrue(page(next(home, ActivityHIDetail.class)).contains("+61 7 5550 1000"));

		tapRow(home.uiDrawerListView, "Report a Problem with this App");
		// The problem report is sent as a chooser intent rather than straight to one app.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

		tapRow(home.uiDrawerListView, "Home");
		// Home restarts the home activity with FLAG_ACTIVITY_CLEAR_TOP, so screens above an
		// existing home are closed rather than a second home stacked.
		Intent back = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityHIHome2014.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		tapRow(home.uiDrawerListView, "Rate this app on the App Store");
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		// Only the dialog's positive button leads to the store link checked below.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(10);
		assertEquals("market://details?id=com.example.app", shadowOf(home).getNextStartedActivity().getDataString());
	}

	/** the listing's schedule moved to the coming days: tomorrow, and the day after at two times */
	static void scheduleFromTomorrow(String _guid, String... _times) throws Exception {
		// Each time is "HHMM=range": the part before "=" becomes the integer event_time, the rest
		// the event_times text. The first entry is put on day 1 after today and every later entry
		// on day 2, from 1 + (i > 0 ? 1 : 0). For example, ("1730=17:30-19:00",
		// "2100=21:00-23:30") gives 1730 tomorrow and 2100 the day after. A time without "="
		// throws ArrayIndexOutOfBoundsException, and a non-numeric first part throws
		// NumberFormatException.
		org.jsonx.JSONArray schedule = new org.jsonx.JSONArray();
		for (int i = 0; i < _times.length; i++) {
			String[] t = _times[i].split("=");
			schedule.put(new org.jsonx.JSONObject().put("event_start", com.syvito.helper.DateHelper.isoFormatDate(com.syvito.helper.DateHelper.addDays(null, 1 + (i > 0 ? 1 : 0))))
				.put("event_time", Integer.parseInt(t[0])).put("event_times", t[1]));
		}
		// Replaces the live location's event_schedule, so only screens opened after this call see
		// the new days.
		com.syvito.common.LocationManager.instance().findLocationWithGUID(_guid).getD().put("event_schedule", schedule);
	}

	@Test
	public void aPlacesPageShowsItsContactsDocumentsHoursAndEventsAndFollowsItsLinks() throws Exception {
		ActivityHIHome2014 home = TestApp.start(ActivityHIHome2014.class);
		scheduleFromTomorrow("lhihourstavern00", "1100=11:00-23:00");
		scheduleFromTomorrow("lhisunsetdrinks0", "1730=17:30-19:00", "2100=21:00-23:30", "1700=17:00-18:00");
		home.uiFoodAndWineImageButton.performClick();
		ActivityHIListings food = next(home, ActivityHIListings.class);
		tapRow(food, "Marina Tavern");
		ActivityHIDetail detail = next(food, ActivityHIDetail.class);
		String tavern = page(detail);
		for (String part : new String[] { "Marina Tavern", "+61 7 5550 1002", "tavern-menu.pdf", "11:00-23:00", "Sunset Cocktails", "go/location/lhibommie000000/" })
			assertTrue(part + " in " + tavern, tavern.contains(part));
		assertTrue("events in time order", tavern.indexOf("17:30-19:00") < tavern.indexOf("17:00-18:00") && tavern.indexOf("17:00-18:00") < tavern.indexOf("21:00-23:30"));

		WebView web = (WebView) detail.findViewById(R.id.uiWebView);
		// A link in the app's own scheme is taken over by the client (true), and the location link
		// opens another detail screen rather than loading in the web view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "damhamiltonisland2014://go/location/lhibommie000000/"));
		assertTrue(page(next(detail, ActivityHIDetail.class)).contains("Bommie Restaurant"));
		// The map link of the same scheme starts the detail map activity instead of a detail page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "damhamiltonisland2014://go/map/lhimarinatavern0/");
		assertEquals(ActivityHIDetailMap.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMapShowsACategorysPlacesAndTheUserAndViewOpensThePlace() throws Exception {
		ActivityHIHome2014 home = TestApp.start(ActivityHIHome2014.class);
		// The user location is set before the map opens, so the user overlay checked below has a
		// position to show.
		com.syvito.common.LL.setUserLocation(new com.syvito.common.LL(-20.3501, 148.9551));
		home.uiOpenCloseButton.performClick();
		tapRow(home.uiDrawerListView, "Map");
		ActivityHIMap map = next(home, ActivityHIMap.class);
		map.uiFoodImageButton.performClick();
		// Choosing a category selects only its button and deselects the others.
		assertTrue(map.uiFoodImageButton.isSelected() && !map.uiPlayImageButton.isSelected());
		List<com.syvito.common.Location> markers = MapsTest.pins(map.uiMapView, LocationsOverlay.HIMarker.class);
		assertEquals("[Bommie Restaurant, Marina Tavern]", MapsTest.titles(markers).toString());
		assertNotNull(MapsTest.overlay(map.uiMapView, LocationsOverlay.HIUser.class));

		// markers.get(1) is Marina Tavern, from the title order asserted just above.
		MapsTest.tapPin(map.uiMapView, markers.get(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Marina Tavern", shadowOf(dialog).getTitle().toString());
		// The negative button of the pin's dialog is the one that opens the place's detail page.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle(10);
		assertTrue(page(next(map, ActivityHIDetail.class)).contains("Marina Tavern"));

		Intent alone = new Intent(home, ActivityHIDetailMap.class).putExtra("IKEY_LOCATION_GUID", "lhimarinatavern0");
		// Started alone with only a location GUID extra, the detail map shows that single place's
		// pin.
		ActivityHIDetailMap detailMap = org.robolectric.Robolectric.buildActivity(ActivityHIDetailMap.class, alone).setup().get();
		assertEquals("[Marina Tavern]", MapsTest.titles(MapsTest.pins(detailMap.uiMapView, LocationsOverlay.HIMarker.class)).toString());
	}

	/** the audio player of the place's Play / Stop link */
	static android.media.MediaPlayer player() throws Exception {
		// Reads the private static mediaPlayer field of HIMediaPlayerTask by reflection; get(null)
		// works only because the field is static, and renaming the field makes this throw
		// NoSuchFieldException. The tests take null to mean nothing is playing.
		java.lang.reflect.Field field = HIMediaPlayerTask.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (android.media.MediaPlayer) field.get(null);
	}

	/** a tour stop's page and its Play / Stop link, which plays the given source and then stops it */
	static void playAndStop(ActivityHIHome2014 _home, String _mp3, String _source) throws Exception {
		// Robolectric's media player needs media info registered for a data source before it will
		// take it; here 60000 ms long with no preparation delay, so playback can start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(_home, Uri.parse(_source)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		_home.uiAudioToursImageButton.performClick();
		ActivityHIThemes tours = next(_home, ActivityHIThemes.class);
		tapRow(tours, "Island Walk");
		ActivityHIListings walk = next(tours, ActivityHIListings.class);
		tapRow(walk, "Island Walk: Lookout");
		ActivityHIDetail stop = next(walk, ActivityHIDetail.class);
		// The page must link the mp3 URL itself, and the same URL is then handed to the client as
		// if that link were tapped.
		assertTrue(page(stop).contains("<a href='" + _mp3 + "'>"));
		WebView web = (WebView) stop.findViewById(R.id.uiWebView);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, _mp3));
		assertTrue(TestApp.await(() -> player() != null && player().isPlaying()));
		// The source that plays is _source: the downloaded file's URL when the tour was
		// downloaded, otherwise the remote mp3 URL.
		assertEquals(DataSource.toDataSource(_home, Uri.parse(_source)), shadowOf(player()).getDataSource());
		// The same link tapped a second time stops playback, and the player field goes back to
		// null.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, _mp3);
		assertTrue("stopped", TestApp.await(() -> player() == null));
	}

	@Test
	public void onWiFiTheToursDownloadAndPlayPlaysTheDownloadedFile() throws Exception {
		stubserver.StubServer server = TestApp.startServer();
		try {
			android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
			ConnectivityManager network = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			// Reports a connected Wi-Fi network through the ConnectivityManager shadow; without it
			// the downloads do not run, as the next test checks.
			shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// Registers StatFs numbers for the files directory: 1 << 20 = 1048576 blocks in all,
			// with 1 << 19 = 524288 free and available, so a space query there does not see an
			// empty volume.
			ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
			ActivityHIHome2014 home = TestApp.start(ActivityHIHome2014.class);
			HIDownloadProvider audio = HIDownloadProvider.instance();
			// the downloads wait out the start's update check, retrying every 15 s
			java.util.concurrent.Callable<Boolean> downloaded = () -> audio.available() == 3 && audio.downloaded() == 3;
			// Up to three successive waits, since one wait may not outlast the 15 s retries; ||
			// stops at the first that succeeds.
			assertTrue(TestApp.await(downloaded) || TestApp.await(downloaded) || TestApp.await(downloaded));
			String mp3 = "http://audio.sunnybay.example/island-1.mp3";
			// The local copy's length is checked against a fixed byte count, so a partial download
			// fails here rather than at playback.
			assertEquals(417, new java.io.File(Uri.parse(audio.fileURLForAudioURL(mp3)).getPath()).length());
			playAndStop(home, mp3, audio.fileURLForAudioURL(mp3));
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running
			// for later tests.
			server.stop();
		}
	}

	@Test
	public void withoutWiFiPlayStreamsTheTour() throws Exception {
		ActivityHIHome2014 home = TestApp.start(ActivityHIHome2014.class);
		// No Wi-Fi network is reported here, so nothing may have been downloaded.
		assertEquals("no download without Wi-Fi", 0, HIDownloadProvider.instance().downloaded());
		// Without a download the player's source is the remote URL itself.
		playAndStop(home, "http://audio.sunnybay.example/island-1.mp3", "http://audio.sunnybay.example/island-1.mp3");
	}

	@Test
	public void theStaffHomeListsItsEntriesAndOpensThem() throws Exception {
		// TestApp.build("hie") is called before the staff home starts.
		TestApp.build("hie");
		ActivityHIEHome home = TestApp.start(ActivityHIEHome.class);
		assertEquals("the staff menu", "[Home, Search, What's On, Shuttle Bus Timetable, Weather]", rows(home.uiDrawerListView, R.id.title).toString());
		List<String> entries = rows(home);
		assertTrue(entries.toString(), entries.size() > 3);
		// Taps whichever entry is last and only requires that some activity was started.
		tapRow(home, entries.get(entries.size() - 1));
		assertNotNull(shadowOf(home).getNextStartedActivity());

		tapRow(home, "What's On");
		ActivityHIEWhatsOn whatsOn = next(home, ActivityHIEWhatsOn.class);
		assertTrue("the slider of the days that have something on", whatsOn.uiSliderHorizontalListView.getAdapter().getCount() > 0);
	}

	/** today's timetable: every stop's departures moved to tomorrow, so that none has left yet */
	static void timetableFromTomorrow() throws Exception {
		// Unlike scheduleFromTomorrow, this edits each existing schedule entry in place, moving
		// only its event_start and keeping its times, so every departure of the day counts as
		// still to come.
		String tomorrow = com.syvito.helper.DateHelper.isoFormatDate(com.syvito.helper.DateHelper.addDays(null, 1));
		for (String stop : new String[] { "lhibusmarina0000", "lhibuscentre0000", "lhibusairport000" }) {
			org.jsonx.JSONArray schedule = com.syvito.common.ItemJSON.getJSONArray(com.syvito.common.LocationManager.instance().findLocationWithGUID(stop).getD(), "event_schedule");
			for (int i = 0; i < schedule.length(); i++)
				schedule.getJSONObject(i).put("event_start", tomorrow);
		}
	}

	@Test
	public void theBusScreenShowsTheNearestStopsDeparturesAndTheirLine() throws Exception {
		ActivityHIHome2014 home = TestApp.start(ActivityHIHome2014.class);
		com.syvito.common.LL.setUserLocation(new com.syvito.common.LL(-20.3501, 148.9551));
		timetableFromTomorrow();
		home.uiBusImageButton.performClick();
		ActivityHIBus bus = next(home, ActivityHIBus.class);
		// The nearest stop comes first, followed by the lines that serve it.
		assertEquals("[Marina Stop, Orange Shuttle Route, Purple Shuttle Route, Blue Shuttle Route]", rows(bus).subList(0, 4).toString());
		ListView list = (ListView) bus.findViewById(R.id.uiListView);
		// Position 1 is the Orange line's row; its distance text view shows the line's next
		// departure, and its background shows the line's colour.
		TextView orange = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.distance);
		assertEquals("the first bus of the day", "06:00", orange.getText().toString());
		assertEquals(android.graphics.Color.parseColor("#FF8C00"), ((android.graphics.drawable.ColorDrawable) orange.getBackground()).getColor());

		tapRow(bus, "Orange Shuttle Route");
		ActivityHIBusDetail line = next(bus, ActivityHIBusDetail.class);
		assertEquals("[Marina Stop, Resort Centre Stop, Airport Stop]", rows(line).subList(0, 3).toString());

		// Tapping the stop row opens the stop chooser.
		tapRow(bus, "Marina Stop");
		ActivityHIBusSelect select = next(bus, ActivityHIBusSelect.class);
		tapRow(select, "Airport Stop");
		// Choosing a stop closes the chooser.
		assertTrue(select.isFinishing());
		// A new bus screen built from scratch lists the chosen stop first, so the choice outlives
		// the chooser activity.
		ActivityHIBus again = org.robolectric.Robolectric.buildActivity(ActivityHIBus.class).setup().get();
		assertEquals("[Airport Stop, Orange Shuttle Route, Blue Shuttle Route]", rows(again).subList(0, 3).toString());
	}

	@Test
	public void theFerryScreenShowsTheChosenDaysDeparturesAndATripsTimes() throws Exception {
		ActivityHIHome2014 home = TestApp.start(ActivityHIHome2014.class);
		com.syvito.common.LL.setUserLocation(new com.syvito.common.LL(-20.3491, 148.9561));
		home.uiOpenCloseButton.performClick();
		tapRow(home.uiDrawerListView, "Getting Around");
		ActivityHIMain transport = next(home, ActivityHIMain.class);
		tapRow(transport, "Today\u2019s Ferry Timetable");
		ActivityHIFerry ferry = next(transport, ActivityHIFerry.class);
		assertEquals("a slider of 14 days", 14, ferry.uiSliderHorizontalListView.getAdapter().getCount());

		// Position 1 of the slider is tomorrow; the item view passed is null, so the listener must
		// not need it.
		ferry.uiSliderHorizontalListView.performItemClick(null, 1, 1);
		// isoWeekDay follows ISO numbering, 1 for Monday to 7 for Sunday, so <= 5 means Monday to
		// Friday.
		boolean weekday = com.syvito.helper.DateHelper.isoWeekDay(com.syvito.helper.DateHelper.addDays(null, 1)) <= 5;
		// in time order: the mainland ferry leaves at 08:00 on weekdays, at 10:00 at weekends
		assertEquals(weekday ? "[Marina Jetty, To the Mainland, To Daydream Island]" : "[Marina Jetty, To Daydream Island, To the Mainland]", rows(ferry).toString());
		ListView list = (ListView) ferry.findViewById(R.id.uiListView);
		// The departure time is read from the distance text of the row whose title is To the
		// Mainland.
		assertEquals(weekday ? "08:00" : "10:00", rows(list, R.id.distance).get(rows(ferry).indexOf("To the Mainland")));

		tapRow(ferry, "To the Mainland");
		ActivityHIFerryDetail trip = next(ferry, ActivityHIFerryDetail.class);
		assertEquals("[Marina Jetty, Mainland Port]", rows(trip).toString());
		assertEquals("[08:00, 10:00, 08:45, 10:45]", rows((ListView) trip.findViewById(R.id.uiListView), R.id.distance).toString());

		tapRow(ferry, "Marina Jetty");
		ActivityHIFerrySelect select = next(ferry, ActivityHIFerrySelect.class);
		// Mainland Port becomes the departure point, and a freshly built ferry screen for tomorrow
		// then lists it with its one trip.
		tapRow(select, "Mainland Port");
		ActivityHIFerry again = org.robolectric.Robolectric.buildActivity(ActivityHIFerry.class).setup().get();
		again.uiSliderHorizontalListView.performItemClick(null, 1, 1);
		assertEquals("[Mainland Port, To Sunny Bay]", rows(again).toString());
	}

	@Test
	public void whatsOnShowsTheDaysSpecialEventsThenTheDailySchedule() throws Exception {
		ActivityHIHome2014 home = TestApp.start(ActivityHIHome2014.class);
		scheduleFromTomorrow("lhisunsetdrinks0", "1730=17:30-19:00", "2100=21:00-23:30");
		home.uiWhatsOnImageButton.performClick();
		ActivityHIWhatsOn whatsOn = next(home, ActivityHIWhatsOn.class);
		// Only days with something on appear: tomorrow and the day after, from the schedule set
		// above.
		assertEquals("the days that have something on, from tomorrow", 2, whatsOn.uiSliderHorizontalListView.getAdapter().getCount());
		ListView list = (ListView) whatsOn.findViewById(R.id.uiListView);
		// The slider's first day is chosen and its list filled when the screen opens, before any
		// tap.
		assertEquals("the first of them is chosen and listed", "[Reef Festival, Sunset Cocktails]", rows(list, R.id.title).toString());
		whatsOn.uiSliderHorizontalListView.performItemClick(null, 0, 0);
		assertEquals("[Reef Festival, Sunset Cocktails]", rows(list, R.id.title).toString());
		// Row 0 carries the special events header, and row 1 the cocktails' time text.
		assertEquals("Special Events Schedule", rows(list, R.id.sectionHeader).get(0));
		assertEquals("17:30-19:00", rows(list, R.id.distance).get(1));

		tapRow(list, "Reef Festival");
		// A special event opens the web screen, while a scheduled event opens the detail page of
		// its place.
		assertEquals(ActivityHIWeb.class.getName(), shadowOf(whatsOn).getNextStartedActivity().getComponent().getClassName());
		tapRow(list, "Sunset Cocktails");
		assertTrue(page(next(whatsOn, ActivityHIDetail.class)).contains("Marina Tavern"));

		// the schedule gains a day; back on the screen, the slider offers it
		com.syvito.common.ItemJSON.getJSONArray(com.syvito.common.LocationManager.instance().findLocationWithGUID("lhisunsetdrinks0").getD(), "event_schedule")
			.put(new org.jsonx.JSONObject().put("event_start", com.syvito.helper.DateHelper.isoFormatDate(com.syvito.helper.DateHelper.addDays(null, 5))).put("event_time", 1730).put("event_times", "17:30-19:00"));
		// Pause then resume makes the screen read the schedule again, so the day five days ahead
		// becomes slider position 2.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(whatsOn);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(whatsOn);
		assertEquals(3, whatsOn.uiSliderHorizontalListView.getAdapter().getCount());
		whatsOn.uiSliderHorizontalListView.performItemClick(null, 2, 2);
		assertEquals("[Reef Festival, Sunset Cocktails]", rows(list, R.id.title).toString());
	}

	@Test
	public void aCouponsPageShowsUntilWhenItHolds() throws Exception {
		ActivityHIHome2014 home = TestApp.start(ActivityHIHome2014.class);
		home.uiPlayImageButton.performClick();
		ActivityHIListings play = next(home, ActivityHIListings.class);
		com.syvito.common.Location coupon = com.syvito.common.LocationManager.instance().findLocationWithGUID("l000twoforlunch0");
		coupon.getD().put("title", "Two for One Lunch \uD83C\uDF74").put("structured", new org.jsonx.JSONObject().put("end_readable", "31 December 2028"));
		HIHelper.goListing(play, coupon, false);
		String lunch = page(next(play, ActivityHIDetail.class));
		// A coupon's page has an Expires section with the end_readable text and no Where section.
		assertTrue(lunch, lunch.contains("<h3>Expires</h3>") && lunch.contains("31 December 2028") && !lunch.contains("<h3>Where</h3>"));
		assertTrue("one reference for a character beyond the basic plane", lunch.contains("Two for One Lunch &#127860;"));
	}

	@Test
	public void screensRestoredWithoutTheirTabCloseAndARecreatedScreenKeepsItsTexts() {
		ActivityHIHome2014 home = TestApp.start(ActivityHIHome2014.class);
		// restored by the system before any tab was chosen
		assertTrue(org.robolectric.Robolectric.buildActivity(ActivityHIThemes.class).setup().get().isFinishing());
		Intent kayak = new Intent().putExtra("IKEY_LOCATION_GUID", "lhikayakhire0000");
		assertTrue(org.robolectric.Robolectric.buildActivity(ActivityHIDetail.class, kayak).setup().get().isFinishing());

		home.uiWeatherImageButton.performClick();
		// Built from the intent the weather tile started; recreate goes through saving and
		// restoring instance state, and the assertion expects the title set by hand to survive it.
		org.robolectric.android.controller.ActivityController<ActivityHIWeb> weather = org.robolectric.Robolectric.buildActivity(ActivityHIWeb.class, shadowOf(home).getNextStartedActivity()).setup();
		weather.get().uiNavTitle.setText("Weather today");
		weather.recreate();
		assertEquals("Weather today", weather.get().uiNavTitle.getText().toString());
	}
}

