/*
 * Robolectric tests of the newspaper build, selected with TestApp.build before ActivityTopList is
 * created straight through Robolectric. Each test copies the host files into a fresh temporary
 * folder and serves it with StubServer, so publish can append a story to the paper's stories.json
 * while the app runs. Screens are reached by tapping list rows with ResortTest helpers and
 * TestApp.next. Dialogs are read from ShadowAlertDialog after a short idle of the main looper, and
 * message joins a dialog's title and message as "title: message". Fetches such as login, tips and
 * breaking news are waited on with TestApp.await.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.syvito.TestApp;
import com.syvito.android.ActivityTopList;
import com.syvito.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import stubserver.StubServer;

/** A newspaper build: the paper's sections, stories, articles, breaking news, login, settings and news tips. */
@RunWith(RobolectricTestRunner.class)
public class NewspaperTest {

	File hosts;
	StubServer server;

	/** the stand-in servers, on a copy of the hosts' files that a test may change */
	@Before
	public void startServer() throws Exception {
		hosts = Files.createTempDirectory("hosts").toFile();
		Path from = new File("stubs/data/hosts").toPath();
		// Files.walk lists each directory before its contents, and the root first. Copying a
		// directory creates an empty folder that its files then land in, and the root maps onto
		// hosts itself through the empty relative path.
		for (Path p : Files.walk(from).toList())
			Files.copy(p, hosts.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		// The bundle is served from its original folder, while the host files come from the copy
		// the tests may change.
		server = StubServer.start(new File("bundle"), hosts);
	}

	@After
	public void endProcess() throws Exception {
		server.stop();
		TestApp.endProcess();
	}

	/** the paper publishes one more story (its JSON members) */
	void publish(String _story) throws Exception {
		File stories = new File(hosts, "www.gazette-a.example/stories.json");
		// Replaces the closing bracket at the end of the file, and any whitespace after it, with a
		// new last element. For example, "[{a}]\n" becomes "[{a}, {story}]". The result is only
		// valid JSON when the array already holds a story.
		String more = new String(Files.readAllBytes(stories.toPath()), "UTF-8").replaceFirst("\\]\\s*$", ", {" + _story + "}]");
		Files.write(stories.toPath(), more.getBytes("UTF-8"));
	}

	/** the home list of a newspaper build (the Courier's settings), just created */
	static ActivityTopList startPaper() throws Exception {
		// The build must be chosen before the activity is created, because the home list is built
		// from that build's settings.
		TestApp.build("ccreflector");
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(ActivityTopList.class).setup().get();
	}

	static ListView list(Activity _screen) {
		return (ListView) _screen.findViewById(R.id.list);
	}

	static AlertDialog dialog() {
		// A short idle lets a dialog posted to the main looper show before the latest one is read.
		TestApp.idle(10);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog _dialog, int _button) {
		_dialog.getButton(_button).performClick();
		TestApp.idle(10);
	}

	static String message(AlertDialog _dialog) {
		// Gives text such as "Error: Password required", which is what the tests compare against.
		return shadowOf(_dialog).getTitle() + ": " + shadowOf(_dialog).getMessage();
	}

	/** the story's article screen, opened from its section */
	static ActivityCCArticle story(ActivityTopList _home, String _section, String _title) throws Exception {
		ResortTest.tapRow(list(_home), _section);
		ActivityCCFeed section = TestApp.next(_home, ActivityCCFeed.class);
		ResortTest.tapRow(list(section), _title);
		ActivityCCArticle article = TestApp.next(section, ActivityCCArticle.class);
		// The article loads in the background and first shows a "Loading...." placeholder, so the
		// page is polled until the placeholder is gone.
		assertTrue(TestApp.await(() -> !ResortTest.page(article).contains("Loading....")));
		return article;
	}

	@Test
	public void theSplashThenTheSectionsAndASectionsStoriesNewestFirstUnderDayHeaders() throws Exception {
		ActivityTopList home = startPaper();
		// Until the stories arrive, the sections are shown as one placeholder row above the fixed
		// rows.
		assertEquals("[... Stories Loading ..., E-Edition, Login, Settings, Submit News Tip]", ResortTest.rows(list(home), R.id.title).toString());
		TestApp.settle();
		assertTrue(TestApp.await(() -> home.uiSplashImageButton.getDrawable() instanceof BitmapDrawable));
		assertEquals(160, ((BitmapDrawable) home.uiSplashImageButton.getDrawable()).getBitmap().getWidth());
		// Moving the main looper's clock ten seconds ahead runs the delayed work queued on it.
		// Afterward the splash is hidden and the section rows have replaced the placeholder.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		assertEquals(View.GONE, home.uiSplashImageButton.getVisibility());
		assertEquals("[News, Sports, Opinion, E-Edition, Login, Settings, Submit News Tip]", ResortTest.rows(list(home), R.id.title).toString());

		ResortTest.tapRow(list(home), "News");
		ActivityCCFeed news = TestApp.next(home, ActivityCCFeed.class);
		assertEquals("[Council approves the harbour plan, Bridge repairs to run into spring]", ResortTest.rows(list(news), R.id.title).toString());
		// Each story row carries its day header, newest day first.
		assertEquals("[11/12/2026, 10/12/2026]", ResortTest.rows(list(news), R.id.sectionHeader).toString());
		// View.GONE is 8 and View.VISIBLE is 0, so the arrow is shown only on the second row,
		// which is the subscribers' story opened in the next test.
		assertEquals("only the subscribers' story is locked", "[8, 0]", "[" + list(news).getAdapter().getView(0, null, list(news)).findViewById(R.id.arrow).getVisibility()
			+ ", " + list(news).getAdapter().getView(1, null, list(news)).findViewById(R.id.arrow).getVisibility() + "]");

		// the paper publishes a News story while the section is open; the feed's next check brings it
		publish("\"id\": \"1005\", \"section\": \"News\", \"section_order\": 1, \"title\": \"Harbour lights switched on\", \"updated\": \"2026-12-11T18:00:00Z\","
			+ " \"authors\": [], \"url\": \"http://www.gazette-a.example/news/1005\", \"paragraphs\": [\"The lights are on.\"]");
		// Setting CCFeedProvider's private lastCheck to 0 makes its next check treat the feed as
		// long unchecked. The fifteen-second idle that follows lets that check run and fetch the
		// new story.
		java.lang.reflect.Field lastCheck = CCFeedProvider.class.getDeclaredField("lastCheck");
		lastCheck.setAccessible(true);
		lastCheck.setLong(CCFeedProvider.instance(), 0);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
		// The new story is expected at the top, ahead of the two older News stories.
		assertTrue(TestApp.await(() -> ResortTest.rows(list(news), R.id.title).toString()
			.equals("[Harbour lights switched on, Council approves the harbour plan, Bridge repairs to run into spring]")));

		ActivityCCArticle article = story(home, "Sports", "Storm take the county final");
		assertTrue(ResortTest.page(article), ResortTest.page(article).contains("<h2>Storm take the county final</h2>\n<p class=\"authors\">Sam Cole</p>") && ResortTest.page(article).contains("first title in ten years"));
		article.uiActionShareButton.performClick();
		// The started intent is a chooser, and the share intent it wraps sits in its EXTRA_INTENT
		// extra.
		Intent share = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I read 'Storm take the county final': http://www.gazette-a.example/sports/1003", share.getStringExtra(Intent.EXTRA_TEXT));

		ResortTest.tapRow(list(home), "E-Edition");
		ActivityCCHTML edition = TestApp.next(home, ActivityCCHTML.class);
		assertTrue(com.syvito.android.AbstractTab.getCurrentTab() instanceof TabCCHTML);
		assertEquals("http://www.gazette-a.example/e-edition/", shadowOf(edition.uiWebView).getLastLoadedUrl());
		edition.uiActionBrowserButton.performClick();
		Intent browser = shadowOf(edition).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.gazette-a.example/e-edition/", browser.getAction() + " " + browser.getData());
	}

	@Test
	public void aSubscribersStoryShowsInFullOnlyOnceTheReaderLogsIn() throws Exception {
		ActivityTopList home = startPaper();
		TestApp.settle();
		ActivityCCArticle article = story(home, "News", "Bridge repairs to run into spring");
		// A logged-out reader sees the story's opening paragraph, without the later text, followed
		// by a note to buy a copy.
		assertTrue(ResortTest.page(article), ResortTest.page(article).contains("The ferry adds an early sailing") && !ResortTest.page(article).contains("The full cost"));
		assertTrue(ResortTest.page(article).contains("please pick up a copy of Northfield Courier"));

		article.uiActionLoginButton.performClick();
		ActivityCCLogin login = TestApp.next(article, ActivityCCLogin.class);
		login.uiUserIDEditText.setText("reader1");
		// An empty password is refused on the screen itself, so the dialog is read at once without
		// waiting.
		login.uiPasswordEditText.setText("");
		login.uiLoginButton.performClick();
		assertEquals("Error: Password required", message(dialog()));
		// Each row holds a user ID, a password and the dialog text expected for them. These
		// refusals come back from the server, so each one is awaited.
		String[][] refused = { { "reader1", "wrong", "Error: Bad User ID or Password" }, { "lapsed7", "pier2020", "Error: Not an active subscriber" } };
		for (String[] r : refused) {
			login.uiUserIDEditText.setText(r[0]);
			login.uiPasswordEditText.setText(r[1]);
			login.uiLoginButton.performClick();
			assertTrue(TestApp.await(() -> message(dialog()).equals(r[2])));
		}
		login.uiUserIDEditText.setText("reader1");
		login.uiPasswordEditText.setText("harbour42");
		login.uiLoginButton.performClick();
		assertTrue(TestApp.await(() -> message(dialog()).equals("Success: Logged In")));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Pressing OK on the success dialog finishes the login screen.
		assertTrue(login.isFinishing());

		ActivityCCArticle again = story(home, "News", "Bridge repairs to run into spring");
		assertTrue(ResortTest.page(again).contains("The full cost") && !ResortTest.page(again).contains("pick up a copy"));
		// Once the reader is logged in, the full story shows and the article's login button is
		// hidden.
		assertEquals(View.GONE, again.uiActionLoginButton.getVisibility());

		ResortTest.tapRow(list(home), "Login");
		ActivityCCLogin account = TestApp.next(home, ActivityCCLogin.class);
		account.uiLogoutButton.performClick();
		TestApp.idle(10);
		assertEquals(View.VISIBLE, account.uiLoginButton.getVisibility());
		assertFalse(CCLoginProvider.instance().isLoggedIn());
	}

	@Test
	public void aNewBreakingStoryBringsTheNewsAlertOnceAndTheSettingsDecideHow() throws Exception {
		ActivityTopList home = startPaper();
		TestApp.settle();
		// dialog() returns null until an alert has been shown, so the null check comes before
		// reading its message.
		assertTrue(TestApp.await(() -> (dialog() != null) && message(dialog()).equals("News Alert: Coast road closed after rock fall")));
		AlertDialog alert = dialog();
		press(alert, DialogInterface.BUTTON_POSITIVE);
		ActivityCCBreaking breaking = TestApp.next(home, ActivityCCBreaking.class);
		assertTrue(ResortTest.page(breaking).contains("Drivers should use the inland route"));
		// Asking for breaking news again with the same story must not raise a new dialog, so the
		// latest dialog is still the first alert.
		CCBreakingProvider.instance().showBreakingNews(home);
		assertEquals("no second alert for the same story", alert, dialog());

		ResortTest.tapRow(list(home), "Settings");
		ActivityCCSettings settings = TestApp.next(home, ActivityCCSettings.class);
		assertEquals("Settings", settings.uiNavTitle.getText().toString());
		// The toggle starts on, so this click turns notifications off. The setting is expected to
		// survive the restart below.
		settings.uiNotificationsToggleButton.performClick();
		assertFalse(settings.uiNotificationsToggleButton.isChecked());

		// the paper publishes another breaking story; the app's next start fetches it
		publish("\"id\": \"1102\", \"section\": \"Breaking News\", \"section_order\": 0, \"breaking\": true, \"title\": \"Power restored in the north\","
			+ " \"updated\": \"2026-12-12T10:00:00Z\", \"authors\": [], \"url\": \"http://www.gazette-a.example/news/1102\", \"paragraphs\": [\"Power is back on in the northern suburbs.\"]");
		// Ending the process and starting the build again acts as a new app start, which fetches
		// the story just published.
		TestApp.endProcess();
		ActivityTopList restarted = startPaper();
		TestApp.settle();
		assertTrue(TestApp.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Power restored in the north")));
		// With notifications off, the new story shows as a toast and the latest dialog is still
		// the earlier alert.
		assertEquals("notifications off: a toast, no alert", alert, dialog());
		assertNotNull(restarted);
	}

	@Test
	public void aNewsTipIsSentAfterTheTermsAndItsErrorsAreShown() throws Exception {
		ActivityTopList home = startPaper();
		TestApp.settle();
		ResortTest.tapRow(list(home), "Submit News Tip");
		ActivityCCSubmit submit = TestApp.next(home, ActivityCCSubmit.class);
		submit.uiNameEditText.setText("Lee Park");
		// An address without a domain is refused on the screen before anything is sent.
		submit.uiEmailEditText.setText("lee.park");
		submit.uiNewsEditText.setText("The pier lights are out.");
		submit.uiSubmitButton.performClick();
		assertEquals("Error: Invalid e-mail", message(dialog()));

		submit.uiEmailEditText.setText("lee@mail.example");
		submit.uiSubmitButton.performClick();
		// Valid fields first bring up the terms dialog instead of sending the tip.
		assertEquals("Terms & Conditions: I agree to the terms & conditions", message(dialog()));
		// The neutral button opens the terms page without sending anything.
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		ActivityCCTerms terms = TestApp.next(submit, ActivityCCTerms.class);
		assertTrue(shadowOf((WebView) terms.findViewById(R.id.uiWebView)).getLastLoadedUrl().endsWith("/l/welcome/agreement.html"));

		// Submitting again and pressing the positive button accepts the terms and sends the tip.
		submit.uiSubmitButton.performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(TestApp.await(() -> message(dialog()).startsWith("Thank You")));
		// server.tips records each submitted form's fields, and here exactly one form arrived.
		assertEquals("[{email=lee@mail.example, k=ok, name=Lee Park, tip=The pier lights are out.}]", server.tips.toString());

		// With the server stopped, the send fails, and the dialog shows the exception's class
		// name.
		server.stop();
		submit.uiSubmitButton.performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(TestApp.await(() -> message(dialog()).startsWith("Error: java.net.ConnectException")));
	}
}
