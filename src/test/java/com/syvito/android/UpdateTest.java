/*
 * Robolectric tests of the data-bundle update that the app runs on start, served by a StubServer
 * from a per-test copy of the bundle folder. Each test edits, writes or deletes files in that
 * copy, starts ActivityTopList, and then inspects LocationManager, the t2l table, ThemeManagerDB
 * and DAB's files to see what the update applied. The static
 * AbstractDABUpdate.lastCompletedUpdateTMS marks a finished check. Tests wait for it to become
 * nonzero, or set it back to zero so that runUpdater checks again. The server is stopped and the
 * process ended after each test.
 */
package com.syvito.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.syvito.TestApp;
import com.syvito.common.DABIO;
import com.syvito.common.DB;
import com.syvito.common.LocationManager;
import com.syvito.common.ThemeManagerDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import stubserver.StubServer;

/** The update check against the stand-in update server, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File data;
	private StubServer server;

	/** the server starts with a copy of the bundle's data: nothing new */
	@Before
	public void serveTheBundle() throws Exception {
		data = folder.newFolder("update");
		Path from = new File("bundle").toPath();
		// Try-with-resources closes the stream from Files.walk, which keeps directory handles open
		// while it runs.
		try (Stream<Path> paths = Files.walk(from)) {
			// The cast of the method reference to Iterable lets a for-each loop walk the stream.
			// Only files are copied: each target's parent folders are created first, and any
			// existing file is replaced.
			for (Path p : (Iterable<Path>) paths::iterator)
				if (!Files.isDirectory(p))
					Files.copy(p, Files.createDirectories(data.toPath().resolve(from.relativize(p)).getParent()).resolve(p.getFileName()), StandardCopyOption.REPLACE_EXISTING);
		}
		// The hosts folder is new and empty, so the server only has the copied bundle to serve.
		server = StubServer.start(data, folder.newFolder("hosts"));
	}

	@After
	public void endProcess() throws Exception {
		server.stop();
		TestApp.endProcess();
	}

	void write(String _name, String _text) throws Exception {
		Files.write(new File(data, _name).toPath(), _text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Replaces every literal match of _from, not a pattern, and returns the text as it was before
	 * the edit. When nothing matches, the file is rewritten unchanged.
	 */
	String edit(String _name, String _from, String _to) throws Exception {
		String text = new String(Files.readAllBytes(new File(data, _name).toPath()), StandardCharsets.UTF_8);
		write(_name, text.replace(_from, _to));
		return text;
	}

	/**
	 * Returns null when no location has the GUID, for example after an update has removed it.
	 */
	static String title(String _guid) {
		com.syvito.common.Location l = LocationManager.instance().findLocationWithGUID(_guid);
		return (l == null) ? null : l.getTitle();
	}

	@Test
	public void changedListingsThemesAndFilesReachTheApp() throws Exception {
		edit("locations/l00citadelmuseum.json", "\"Citadel Museum\"", "\"Citadel Museum and Gardens\"");
		// Removes one theme GUID from the location's list together with the comma and newline
		// before it. The string must match the file's layout exactly, or nothing changes and the
		// link check below fails.
		edit("locations/l00citadelmuseum.json", ",\n  \"th000000oldtown0\"", "");
		edit("themes/th00000000parks0.json", "\"title\": \"Parks\"", "\"title\": \"Parks and Gardens\"");
		assertTrue(new File(data, "locations/l0ferryterminal0.json").delete());
		write("files/l/welcome/index.html", "<html><body>New season</body></html>");

		TestApp.start(ActivityTopList.class);
		// The update runs after the start in the background, so the test polls until the new title
		// shows.
		assertTrue(TestApp.await(() -> "Citadel Museum and Gardens".equals(title("l00citadelmuseum"))));
		assertNull(title("l0ferryterminal0"));
		android.database.Cursor links = DB.instance().getReadableDatabase().rawQuery("SELECT tguid FROM t2l WHERE lguid = ? ORDER BY tguid", new String[] { "l00citadelmuseum" });
		StringBuilder themes = new StringBuilder();
		while (links.moveToNext())
			themes.append(links.getString(0)).append(' ');
		links.close();
		// Each linked theme GUID is followed by one space, in tguid order. The theme removed from
		// the file must no longer be linked.
		assertEquals("the theme it left is unlinked", "th00000000things th0000000museums ", themes.toString());
		assertNotNull(ThemeManagerDB.instance().getThemeByGUID("th00000000parks0"));
		assertEquals("Parks and Gardens", ThemeManagerDB.instance().getThemeByGUID("th00000000parks0").getTitle());
		assertEquals("<html><body>New season</body></html>", new String(DABIO.loadBytesFromFile(DAB.instance.getPath("welcome", "index.html")), StandardCharsets.UTF_8));
		// The bundle ships 53 locations, as the unreachable-server test shows, and deleting one
		// file on the server leaves 52.
		assertEquals(52, LocationManager.instance().nlocations());
	}

	@Test
	public void unchangedDataOrAnOlderStampChangesNothing() throws Exception {
		TestApp.start(ActivityTopList.class);
		// The half-second idle lets the start-up check finish before the served files are changed.
		TestApp.idle(500);
		assertEquals("Citadel Museum", title("l00citadelmuseum"));

		edit("locations/l00citadelmuseum.json", "\"Citadel Museum\"", "\"Citadel Museum and Gardens\"");
		// Moves meta.json's stamp to an earlier value. lastCompletedUpdateTMS is then reset to
		// zero so that runUpdater really checks, and only the older stamp can keep the edited
		// title out.
		edit("meta.json", "2026-12-01", "2026-11-01");
		com.syvito.common.AbstractDABUpdate.lastCompletedUpdateTMS = 0;
		DAB.instance.runUpdater();
		TestApp.settle();
		assertEquals("Citadel Museum", title("l00citadelmuseum"));
	}

	@Test
	public void aRecentCheckDoesNotRunAgain() throws Exception {
		TestApp.start(ActivityTopList.class);
		// Waits for the start-up check to finish. The runUpdater call right after it counts as a
		// recent check and must leave the edited title unapplied.
		assertTrue(TestApp.await(() -> com.syvito.common.AbstractDABUpdate.lastCompletedUpdateTMS != 0));
		edit("locations/l00citadelmuseum.json", "\"Citadel Museum\"", "\"Citadel Museum and Gardens\"");
		DAB.instance.runUpdater();
		TestApp.settle();
		assertEquals("Citadel Museum", title("l00citadelmuseum"));
	}

	@Test
	public void aNewerAppVersionBringsTheUpgradeDialog() throws Exception {
		// Raising android_code from 1 to 5 is what makes the server report a newer app version.
		edit("meta.json", "\"android_code\": 1", "\"android_code\": 5");
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		assertTrue(TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Version Available!", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The short idle lets the button's click handler start the store intent.
		TestApp.idle(10);
		Intent market = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=ca.altano.syvito", market.getDataString());
	}

	@Test
	public void anUnreachableServerLeavesTheShippedData() throws Exception {
		// The server is stopped before the app starts, so the start-up check cannot reach it.
		server.stop();
		TestApp.start(ActivityTopList.class);
		assertTrue(TestApp.await(() -> com.syvito.common.AbstractDABUpdate.lastCompletedUpdateTMS != 0));
		// With no answer from the server, no store version is recorded and the shipped data stays,
		// including its 53 locations and no downloaded welcome folder.
		assertNull(((DAB) DAB.instance).getAndroidMarketVersion());
		assertEquals(53, LocationManager.instance().nlocations());
		assertEquals("Citadel Museum", title("l00citadelmuseum"));
		assertFalse(new File(new File(DAB.instance.getOriginalDir(), "l"), "welcome").exists());
	}
}
