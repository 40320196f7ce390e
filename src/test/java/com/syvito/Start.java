package com.syvito;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvito.android.DAB;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android would: launches a home screen (the manifest's launcher
 * ActivityTopList, or the class named by -Dstart.activity; another destination's build with
 * -Dstart.build=<name>), lets it settle, prints the texts on
 * its screen and writes the screen to a PNG. The stand-in server answers the app's HTTP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** the update server's data (the bundle's own, so nothing is new) and the other hosts' files */
	public static void main(String[] _args) throws Exception {
		// Up before the runner so the app's first requests are answered, and stopped before
		// System.exit ends the JVM.
		StubServer server = TestApp.startServer();
		Result result = JUnitCore.runClasses(Start.class);
		server.stop();
		for (Failure failure : result.getFailures())
			System.out.println("FAILED: " + failure.getTrace());
		// Exit status 0 only when the test passed, for scripts that run main.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// Boolean.getBoolean reads a system property and is true only for "true".
		if (Boolean.getBoolean("start.log"))
			org.robolectric.shadows.ShadowLog.stream = System.out;
		// Applied before the screen is built, so it starts with that build's settings.
		if (System.getProperty("start.build") != null)
			TestApp.build(System.getProperty("start.build"));
		String name = System.getProperty("start.activity", "com.syvito.android.ActivityTopList");
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup().get();
		settle();
		Robolectric.getForegroundThreadScheduler();

		System.out.println("== " + name + ": " + activity.getTitle());
		printTexts(activity.getWindow().getDecorView());

		View root = activity.getWindow().getDecorView();
		// At least 1×1, since createBitmap throws on a zero width or height, as for a view that
		// was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The target directory must already exist; FileOutputStream does not create it.
		File png = new File("target", "start-" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png);
	}

	/** runs the main looper until the data bundle is ready (at most 20 s) */
	static void settle() throws InterruptedException {
		// 200 rounds of 100 ms: about 20 s of wall time at most. idle() runs only what is due now
		// and does not move the looper's clock.
		for (int i = 0; (i < 200) && ((DAB.instance == null) || !DAB.instance.isReady()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// and two seconds, on the looper's clock too, for what the screen fetches and shows next
		for (int i = 0; i < 40; i++) {
			// 40 × 50 ms = 2 s on the looper's clock, with as much real sleep for background
			// threads.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	static void printTexts(View _view) {
		// A view that is not visible hides its whole subtree, so its children are skipped too.
		if (_view.getVisibility() != View.VISIBLE)
			return;
		if ((_view instanceof TextView) && (((TextView) _view).getText().length() > 0))
			System.out.println("  " + ((TextView) _view).getText());
		if (_view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++)
				printTexts(((ViewGroup) _view).getChildAt(i));
	}
}
