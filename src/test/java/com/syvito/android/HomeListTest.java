/*
 * Robolectric tests of the home list, which ActivityTopList builds from the settings' tabs. They
 * check which tabs survive verification (another platform, verify_false, disabled, grouped
 * members), how a group opens ActivitySubtabs or, with useSections, becomes a section header, and
 * how a tab that needs the database waits for it. They also cover page tabs for bundle files, the
 * rotating banner, the slideshow and the update status line. Timed behaviour is driven by
 * advancing the main looper with idleFor. Rows are tapped by title through tap, which assumes the
 * list's rows follow the order of tabsOK.
 */
package com.syvito.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.TestApp;
import com.syvito.common.DB;
import com.syvito.common.ItemJSON;

import org.jsonx.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home list of app_tabs, as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

	/**
	 * Ends the process after each test; several tests change static state such as the settings or
	 * shouldReloadList.
	 */
	@After
	public void endProcess() throws Exception {
		TestApp.endProcess();
	}

	/**
	 * Maps tabs to their titles in order; tap relies on this order to find a row's position.
	 */
	static List<String> titles(List<AbstractTab> _tabs) {
		List<String> titles = new ArrayList<String>();
		for (AbstractTab tab : _tabs)
			titles.add(tab.getTitle());
		return titles;
	}

	/** taps the row of the tab with that title */
	static void tap(ActivityTabs _screen, String _title) {
		// The row position is the title's index in tabsOK; if the title is missing, the assertion
		// message lists every title that is present.
		int position = titles(_screen.tabsOK).indexOf(_title);
		assertTrue(_title + " in " + titles(_screen.tabsOK), position >= 0);
		ListView list = (ListView) _screen.findViewById(R.id.list);
		// A fresh row view from the adapter is passed to performItemClick, with the position also
		// used as the row id; idling afterwards lets the click handler run.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		TestApp.idle(10);
	}

	@Test
	public void theHomeListShowsTheVerifiedTabsWithGroupsAsOneRow() {
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		List<String> tabs = titles(home.tabsOK);
		// Welcome must come first, and its icon bitmap must be loaded.
		assertEquals("Welcome", tabs.get(0));
		assertTrue(tabs.toString(), tabs.contains("Things to Do") && tabs.contains("Contact") && tabs.contains("What's Nearby"));
		assertFalse("verify names another platform", tabs.contains("Not on Android"));
		assertFalse("verify_false names android", tabs.contains("Hidden on Android"));
		assertFalse("disabled", tabs.contains("Disabled"));
		assertFalse("grouped", tabs.contains("Call the Visitor Centre"));
		assertNotNull(home.tabsOK.get(0).getIconBitmap());

		// Contact is a group, so tapping it opens ActivitySubtabs rather than acting itself.
		tap(home, "Contact");
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivitySubtabs.class.getName(), next.getComponent().getClassName());
		// The subtabs screen is built from the captured intent, so it receives the group that the
		// home list put in it.
		org.robolectric.android.controller.ActivityController<ActivitySubtabs> screen = Robolectric.buildActivity(ActivitySubtabs.class, next).setup();
		ActivitySubtabs contact = screen.get();
		assertEquals("[Call the Visitor Centre, E-mail the Visitor Centre]", titles(contact.tabsOK).toString());

		tap(contact, "Call the Visitor Centre");
		Intent dial = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+1-555-0199", dial.getDataString());

		// With a pending navigation to the home list's first tab, resuming the subtabs screen must
		// finish it.
		AbstractTab.setNavigateToTab(home.tabsOK.get(0));
		screen.pause().resume();
		assertTrue("a pending navigation goes back to the home list", contact.isFinishing());

		tap(contact, "E-mail the Visitor Centre");
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent in EXTRA_INTENT; its first recipient is the group's
		// e-mail address.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("visit@sampletown.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void withSectionsAGroupBecomesAHeaderOverItsTabs() throws Exception {
		// DAB is created before the start so that the settings from getD can be changed before the
		// home list reads them.
		DAB.createIfNeeded(RuntimeEnvironment.getApplication());
		ItemJSON.getJSONObject(App.instanceApp.getD(), "droid.ActivityTopList").put("useSections", true);
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		List<String> tabs = titles(home.tabsOK);
		assertFalse(tabs.contains("Contact"));
		// With sections, the group itself is no row: its first member carries the group title in
		// _sectionHeader and the next member carries none.
		int call = tabs.indexOf("Call the Visitor Centre");
		assertEquals("Contact", home.tabsOK.get(call).getString("_sectionHeader", null));
		assertEquals("E-mail the Visitor Centre", tabs.get(call + 1));
		assertNull(home.tabsOK.get(call + 1).getString("_sectionHeader", null));
	}

	@Test
	public void aClosedHomeListNeitherHearsOfTheDataNorReloads() {
		// Set up, settled and then fully destroyed, so that the list is closed before any data
		// change arrives.
		org.robolectric.android.controller.ActivityController<ActivityTopList> home = org.robolectric.Robolectric.buildActivity(ActivityTopList.class).setup();
		TestApp.settle();
		home.pause().stop().destroy();
		// shouldReloadList is static; it starts at 0, and a notification after destroy must not
		// raise it.
		ActivityTopList.shouldReloadList = 0;
		DAB.instance.notifyDataChangedListeners();
		assertEquals("no reload asked for", 0, ActivityTopList.shouldReloadList);
		// Set to 1 and then two seconds of looper time pass: if a closed list still reloaded, it
		// would consume the value.
		ActivityTopList.shouldReloadList = 1;
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals("none made", 1, ActivityTopList.shouldReloadList);
		// The static is reset so that later tests do not inherit this test's value.
		ActivityTopList.shouldReloadList = 0;
	}

	@Test
	public void aTabThatNeedsTheDatabaseWaitsForIt() {
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		// Holding the DB monitor keeps the reload from finishing for the whole block.
		synchronized (DB.instance()) {
			DAB.instance.reloadDatabase();
			// Idles in 10 ms steps, at most 100 of them, until the reload makes isReady false, so
			// the taps below happen while the database is not ready.
			for (int i = 0; (i < 100) && DAB.instance.isReady(); i++)
				TestApp.idle(10);
			// Welcome does not need the database, so it opens at once.
			tap(home, "Welcome");
			assertEquals(ActivityWelcome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

			// Things to Do must wait: no screen starts within 150 ms and a ProgressDialog is
			// showing instead.
			tap(home, "Things to Do");
			TestApp.idle(150);
			assertNull(shadowOf(home).getNextStartedActivity());
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		// After the monitor is released, the reload finishes and the deferred tap starts
		// ActivityThemesList and dismisses the dialog.
		TestApp.settle();
		TestApp.idle(300);
		assertEquals(ActivityThemesList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPageTabOfABundleFileShowsItOnceTheBundleIsUnpacked() throws Exception {
		DAB.createIfNeeded(RuntimeEnvironment.getApplication());
		// A JSON tab of id HTMLTab becomes a TabHTML whose content_path points into the bundle.
		TabHTML hours = (TabHTML) AbstractTab.createTab(new JSONObject("{\"id\": \"HTMLTab\", \"title\": \"Opening Hours\", \"content_path\": \"l/welcome/hours.html\"}"));
		// the home list asks while the bundle unpacks
		assertFalse(hours.isOK());
		TestApp.settle();
		assertEquals("file://" + DAB.instance.getCurrentFile("l/welcome/hours.html"), hours.getURL());
	}

	@Test
	public void theBannerRotatesAndATapOpensItsLinkOrPlace() {
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		TextView banner = (TextView) home.findViewById(R.id.banner_title);
		String first = banner.getText().toString();
		// Fifteen seconds of looper time must move the banner to a different text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertFalse("the banner rotates", first.equals(banner.getText().toString()));
		// Two rounds, one per banner: the loop handles whichever is showing, then waits another 15
		// s for the other.
		for (int i = 0; i < 2; i++) {
			if (banner.getText().toString().equals("Ferry times and tickets")) {
				banner.performClick();
				Intent web = shadowOf(home).getNextStartedActivity();
				assertEquals(ActivityExternalWeb.class.getName(), web.getComponent().getClassName());
				assertEquals("http://sampletown.example/ferry", web.getStringExtra("AbstractTab.url"));
			} else {
				assertEquals("Visit the Citadel Museum", banner.getText().toString());
				banner.performClick();
				assertFalse("the home list stays", home.isFinishing());
				// The place banner opens a chain of screens (root themes, subthemes, places, then
				// the place), while the home list stays open.
				ActivityThemesList roots = TestApp.next(home, ActivityThemesList.class);
				ActivityThemesList subthemes = TestApp.next(roots, ActivityThemesList.class);
				TestApp.next(BrowsingTest.places(subthemes), ActivityLocationTab.class);
				assertEquals("Citadel Museum", AbstractTab.getCurrentTab().getLocation().getTitle());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		}
	}

	@Test
	public void theSlideshowShowsTheBundleSlidesAndTheSplashClears() {
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		// Once started, the splash button is gone.
		assertEquals(View.GONE, home.findViewById(R.id.uiSplashImageButton).getVisibility());
		android.graphics.drawable.Drawable first = home.slide_0.getDrawable();
		// The two slides are told apart by the top-left pixel of their bitmaps.
		assertEquals(0xff2a6f97, ((android.graphics.drawable.BitmapDrawable) first).getBitmap().getPixel(0, 0));
		assertEquals(0xffe09f3e, ((android.graphics.drawable.BitmapDrawable) home.slide_1.getDrawable()).getBitmap().getPixel(0, 0));
		// After 7 s, slide_0 shows a different drawable than it did at the start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue("the first fade ends and the hidden slide takes the next image", first != home.slide_0.getDrawable());

		TextView status = (TextView) home.findViewById(R.id.updateStatus);
		// The status line appears with the given text within a second and hides again within a
		// second of clearUpdateStatus.
		DAB.instance.setUpdateStatus("db: create");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals("db: create", status.getText().toString());
		DAB.instance.clearUpdateStatus();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, status.getVisibility());
	}
}
