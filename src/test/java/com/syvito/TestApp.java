package com.syvito;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syvito.android.DAB;
import com.syvito.android.TabSettings;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program's screens under Robolectric, and ends the "process" between tests: the app
 * keeps its singletons in statics, which Robolectric does not reset.
 */
public class TestApp {

	/** the classes whose statics make up the app's process state */
	static final String[] PROCESS_STATE = { "com.syvito.common.AbstractDAB", "com.syvito.android.DAB", "com.syvito.common.AbstractApp",
		"com.syvito.android.App", "com.syvito.android.T", "com.syvito.android.Session", "com.syvito.common.DB",
		"com.syvito.common.LocationManager", "com.syvito.common.LocationManagerDB", "com.syvito.common.ThemeManager",
		"com.syvito.common.ThemeManagerDB", "com.syvito.common.AnnotationManager", "com.syvito.common.AbstractDABUpdate",
		"com.syvito.common.LL", "com.syvito.android.DABLL", "com.syvito.android.AbstractTab",
		"com.syvito.android.BannerAdProvider", "com.syvito.android.ActivityTopList", "com.syvito.common.Translations",
		"com.syvito.android.TabYouTube", "com.syvito.android.TabVideos", "com.syvito.clients.HIDownloadProvider",
		"com.syvito.clients.CCFeedProvider", "com.syvito.clients.CCBreakingProvider", "com.syvito.clients.CCLoginProvider", "com.syvito.clients.CCSubmitProvider",
		"com.syvito.clients.ActivityCCBreaking" };

	/** the shadow of any activity (Robolectric's shadow of a TabActivity is the plain one here) */
	public static ShadowActivity shadow(Activity _activity) {
		// Shadow.extract rather than a typed shadowOf, so any activity class gets back the same
		// ShadowActivity.
		return (ShadowActivity) Shadow.extract(_activity);
	}

	/** the activity that _from started, created and shown */
	public static <T extends Activity> T next(Activity _from, Class<T> _class) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// fetched only once.
		Intent intent = shadow(_from).getNextStartedActivity();
		assertNotNull("nothing started from " + _from, intent);
		assertEquals(_class.getName(), intent.getComponent().getClassName());
		// Built from the started intent, so the new screen sees its extras.
		T activity = Robolectric.buildActivity(_class, intent).setup().get();
		idle(50);
		return activity;
	}

	/** the stand-in server with the bundle's own update data (nothing new) and the hosts' files */
	public static StubServer startServer() throws java.io.IOException {
		// Both paths are relative to the working directory.
		return StubServer.start(new java.io.File("bundle"), new java.io.File("stubs/data/hosts"));
	}

	/** another destination's build: its settings (builds/<name>.json) over the app's */
	public static void build(String _name) throws Exception {
		DAB.createIfNeeded(org.robolectric.RuntimeEnvironment.getApplication());
		// A missing builds/<name>.json throws NoSuchFileException, and the test fails.
		byte[] settings = java.nio.file.Files.readAllBytes(new java.io.File("builds", _name + ".json").toPath());
		com.syvito.android.App.instanceApp.getD().putAll(new org.jsonx.JSONObject(new String(settings, "UTF-8")));
	}

	public static <T extends Activity> T start(Class<T> _class) {
		T activity = Robolectric.buildActivity(_class).setup().get();
		settle();
		return activity;
	}

	/** runs the main looper until the data bundle is ready and the screen has caught up */
	public static void settle() {
		// 300 × 50 ms: up to 15 s, then it gives up quietly, so a DAB that never becomes ready is
		// not reported here.
		for (int i = 0; (i < 300) && ((DAB.instance == null) || !DAB.instance.isReady()); i++)
			idle(50);
		for (int i = 0; i < 5; i++)
			idle(20);
		// the home list reloads on its next one-second tick
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
	}

	/** lets background threads run for _millis, and the main looper's clock advance as much */
	public static void idle(long _millis) {
		// Order matters: run what is due, give background threads real time, then advance the
		// clock so the delayed work they posted comes due.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(_millis);
		} catch (InterruptedException x) {
			// Catching the interrupt clears its flag; this sets it again so callers can still see
			// it.
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(_millis));
	}

	/** waits (at most 10 s) for a condition that background work makes true */
	public static boolean await(java.util.concurrent.Callable<Boolean> _condition) throws Exception {
		// 200 × 50 ms = 10 s; the last check after the loop counts work that finished during the
		// final idle.
		for (int i = 0; i < 200; i++) {
			if (_condition.call())
				return true;
			idle(50);
		}
		return _condition.call();
	}

	/** forgets the process: statics back to empty, Parse uninitialised */
	public static void endProcess() throws Exception {
		for (String name : PROCESS_STATE) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				// Instance fields and synthetic fields are left alone.
				if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
					continue;
				f.setAccessible(true);
				// Collections are emptied in place, final ones too, so every holder of the same
				// collection sees it empty. Other final fields keep their values.
				if (f.get(null) instanceof Collection)
					((Collection<?>) f.get(null)).clear();
				else if (Modifier.isFinal(f.getModifiers()))
					continue;
				else if (f.getType() == boolean.class)
					f.setBoolean(null, false);
				else if (f.getType() == long.class && f.getName().startsWith("last"))
					f.setLong(null, 0);
				else if (!f.getType().isPrimitive() && (f.getType() != String.class || f.getName().startsWith("last")))
					f.set(null, null);
			}
		}
		// the settings list is built by the first TabSettings of a process
		Field settings = TabSettings.class.getDeclaredField("items");
		settings.setAccessible(true);
		settings.set(null, null);
		// Reached by reflection; resetting it leaves Parse uninitialised for the next test.
		Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
	}
}
