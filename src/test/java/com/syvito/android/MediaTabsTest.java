/*
 * Robolectric tests that open each media tab from the home list and check what its screen lists
 * and which activity or toast a tap on a row produces. Before each test TestApp starts a
 * StubServer, and the tabs fetch their feeds from it. After each test the server is stopped and
 * the app process ended. homeWith waits for a tab's title to show up among the home screen's
 * loaded tabs before a test taps it, because the titles are not there as soon as the screen
 * starts. The playlist test reads TabPlaylist's static fields by reflection to follow the player's
 * state.
 */
package com.syvito.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvito.TestApp;

import org.jsonx.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


import stubserver.StubServer;

/** The feed, YouTube, videos and playlist tabs, with the stand-in server answering their URLs. */
@RunWith(RobolectricTestRunner.class)
public class MediaTabsTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = TestApp.startServer();
	}

	@After
	public void endProcess() throws Exception {
		server.stop();
		TestApp.endProcess();
	}

	/**
	 * Polls through TestApp.await until the home list's loaded tabs include the given title. The
	 * title is also the assertion message, so a timeout names the tab that never appeared.
	 */
	static ActivityTopList homeWith(String _tab) throws Exception {
		final ActivityTopList home = TestApp.start(ActivityTopList.class);
		assertTrue(_tab, TestApp.await(() -> HomeListTest.titles(home.tabsOK).contains(_tab)));
		return home;
	}

	@Test
	public void theFeedTabListsTheNewestFirstAndOpensTheirLinks() throws Exception {
		ActivityTopList home = homeWith("News Feed");
		HomeListTest.tap(home, "News Feed");
		ActivityFeedList feed = BrowsingTest.next(home, ActivityFeedList.class);
		assertEquals("[Night Market returns, Ferry timetable changes, Museum opens new gallery]", BrowsingTest.rows(feed).toString());
		assertEquals("Street food every Friday on the waterfront.", BrowsingTest.summary(feed, 0));
		BrowsingTest.tapRow(feed, "Ferry timetable changes");
		Intent link = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://sampletown.example/news/ferry", link.getDataString());
		// a phone with no browser
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		BrowsingTest.tapRow(feed, "Ferry timetable changes");
		assertEquals("Could not open http://sampletown.example/news/ferry, sorry", ShadowToast.getTextOfLatestToast());
		// Turned off again so that later intents in this test are started without being resolved.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(false);

		// A tab built straight from JSON whose feed URL the server does not answer. The
		// half-second idle gives its fetch time to fail before isOK is checked.
		AbstractTab missing = AbstractTab.createTab(new JSONObject("{\"id\": \"FeedTab\", \"title\": \"Gone\", \"feed\": \"http://sampletown.example/gone.rss\"}"));
		TestApp.idle(500);
		assertFalse("a feed that can't be fetched leaves its tab out", missing.isOK());
	}

	@Test
	public void theYouTubeTabListsTheVideosOfTheRssFeed() throws Exception {
		ActivityTopList home = homeWith("Videos on YouTube");
		HomeListTest.tap(home, "Videos on YouTube");
		ActivityYouTubeList videos = BrowsingTest.next(home, ActivityYouTubeList.class);
		assertEquals("[Citadel noon gun, A walk along the boardwalk]", BrowsingTest.rows(videos).toString());
		BrowsingTest.tapRow(videos, "A walk along the boardwalk");
		assertEquals("http://www.youtube.example/watch?v=boardwalk", shadowOf(videos).getNextStartedActivity().getDataString());
	}

	@Test
	public void theVideosTabListsTheBundlesVideosWithThumbnails() throws Exception {
		ActivityTopList home = homeWith("Videos");
		HomeListTest.tap(home, "Videos");
		ActivityVideosList videos = BrowsingTest.next(home, ActivityVideosList.class);
		assertEquals("[Harbour at dawn, Lighthouse tour]", BrowsingTest.rows(videos).toString());
		ListView list = (ListView) videos.findViewById(R.id.list);
		// getView(1, ...) builds the row for the second entry, "Lighthouse tour". A non-null
		// drawable in its icon view shows that the thumbnail was loaded.
		assertNotNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.icon)).getDrawable());
		BrowsingTest.tapRow(videos, "Lighthouse tour");
		assertEquals("http://videos.sampletown.example/lighthouse.mp4", shadowOf(videos).getNextStartedActivity().getDataString());
		// a phone with no video player
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		BrowsingTest.tapRow(videos, "Lighthouse tour");
		assertEquals("Could not open http://videos.sampletown.example/lighthouse.mp4, sorry", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Field.get(null) only works for static fields, so this helper reads TabPlaylist's class-wide
	 * state. Passing the name of an instance field makes get throw a NullPointerException.
	 */
	static Object playlist(String _field) throws Exception {
		java.lang.reflect.Field field = TabPlaylist.class.getDeclaredField(_field);
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	public void thePlaylistTabStartsAndStopsItsStream() throws Exception {
		String stream = "http://radio.sampletown.example/live.mp3";
		// ShadowMediaPlayer needs media info registered for a data source before it will play it.
		// This entry gives the stream a duration of 3600000 ms, which is one hour, and a
		// preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(org.robolectric.RuntimeEnvironment.getApplication(), Uri.parse(stream)), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ActivityTopList home = homeWith("Harbour Radio");
		HomeListTest.tap(home, "Harbour Radio");
		// String.valueOf turns the field's value into text, so the comparison with "Running" also
		// works while the field still holds null, which becomes "null".
		assertTrue(TestApp.await(() -> "Running".equals(String.valueOf(playlist("playerState")))));
		android.media.MediaPlayer player = (android.media.MediaPlayer) playlist("mediaPlayer");
		assertEquals("the first http line of the .pls", DataSource.toDataSource(stream), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertTrue(TestApp.await(() -> "Starting stream".equals(ShadowToast.getTextOfLatestToast())));

		// A second tap on the same tab stops the stream it started. The MediaPlayer read above is
		// expected to be the same object, now no longer playing.
		HomeListTest.tap(home, "Harbour Radio");
		assertTrue(TestApp.await(() -> "NotRunning".equals(String.valueOf(playlist("playerState")))));
		assertFalse(player.isPlaying());
		assertTrue("the last progress toast", TestApp.await(() -> "Stopped audio".equals(ShadowToast.getTextOfLatestToast())));
	}
}
