package com.syvito.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.syvito.common.AbstractDAB;
import com.syvito.common.DABIO;
import com.syvito.common.DABUpdateDB;
import com.syvito.common.DB;
import com.syvito.common.Location;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;

import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * The app's data bundle: creates the data singletons, unpacks the shipped bundle (the raw
 * resources bundle0, bundle1 ... read in order as one zip) on the first start of each version,
 * loads the database and starts the update check.
 */
public class DAB extends AbstractDAB
{
	/**
	 * On, so the unpack and analytics debug lines are logged.
	 */
	private static final boolean IS_DEBUG = true;

	/** the session key holding the version code and bundle_timestamp of the unpacked bundle */
	static final String SESSION_UNPACKED = "DAB.unpacked";

	/** the application's context */
	public static Context context;

	private final DABUpdateDB updater = new DABUpdateDB();

	/** the locales that callers compare with == */
	private static final Locale[] LOCALES = { Locale.US, Locale.UK, Locale.CANADA, Locale.CANADA_FRENCH, Locale.FRANCE,
		Locale.GERMANY, Locale.ITALY, Locale.JAPAN, Locale.KOREA, Locale.CHINA, Locale.TAIWAN };

	/*--------------------------------------------------------------------------------------*/
	/* Creation                                                                             */
	/*--------------------------------------------------------------------------------------*/

	/**
	 * Creates the app's singletons once, then loads the bundle on a thread of its own: "DatabaseReady"
	 * is posted when the data can be used.
	 */
	public static synchronized void createIfNeeded(Context _context)
	{
		if (instance != null)
			return;

		// The application context, so that the static field holds no activity.
		context = _context.getApplicationContext();
		DAB dab = new DAB();
		dab.setContext(context);

		// All stages share one directory: original, updated and updating data are read and written
		// in the same place.
		ORIGINAL_PATH = new File(context.getFilesDir(), "original").getPath();
		UPDATED_PATH = ORIGINAL_PATH;
		ORIGINAL_LOCATIONS_PATH = UPDATED_LOCATIONS_PATH = UPDATING_LOCATIONS_PATH = ORIGINAL_PATH + "/bundle/D/l";
		CHECKSUM_JSON_ORIGINAL = CHECKSUM_JSON_UPDATED = ORIGINAL_PATH + "/" + DABUpdateDB.FILE_CHECKSUMS;
		UPDATING_PATH = ORIGINAL_PATH;
		CHECKSUM_JSON_UPDATING = ORIGINAL_PATH + "/" + DABUpdateDB.FILE_NEW_CHECKSUMS;
		ANNOTATIONS_PATH = new File(context.getFilesDir(), "annotations.json").getPath();

		// Order matters: LocationManagerDB reads App.instanceApp's metric setting, so App comes
		// first.
		new App(context);
		new T();
		Session.session = new Session(context, "Session");
		Translations.load(context);
		DB.instance();
		LocationManagerDB.instance().setMetric(App.instanceApp.isMetric());
		ThemeManagerDB.instance();

		// The bundle is unpacked and loaded off the caller's thread.
		new Thread(dab, "DAB").start();
	}

	/** unpacks when needed, loads, announces the data, then indexes it and checks for updates */
	@Override
	public void run()
	{
		unpacking = true;
		setUpdateStatus("Unpacking");
		unpacked = unpackIfNeeded();
		unpacking = false;
		// Loads even when unpacking failed, from whatever is already on disk.
		load();
		// the search index and the update check start once the screens have heard that the data is
		// ready
		announceReady(new Thread(new Runnable()
		{
			public void run()
			{
				LocationManagerDB.instance().fullTextUpdate();
				runUpdater();
			}
		}, "DAB.update"));
	}

	/** posts "DatabaseReady" and tells the data listeners, on the main thread; then starts _next */
	private void announceReady(final Thread _next)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				PostHelper.post(null, PostHelper.NOTIFICATION_DATABASE_READY);
				notifyDataChangedListeners();
				// Started only after the listeners have run.
				if (_next != null)
					_next.start();
			}
		});
	}

	@Override
	public void runUpdater()
	{
		updater.run();
	}

	public DABUpdateDB.AndroidMarketVersion getAndroidMarketVersion()
	{
		return updater.getAndroidMarketVersion();
	}

	/** locations first: themes keep only those that have locations */
	private synchronized void load()
	{
		// Synchronized so that a reload and the first load never overlap; ready is false
		// meanwhile.
		ready = false;
		LocationManagerDB.instance().loadLocations();
		ThemeManagerDB.instance().loadThemes();
		updateLocationAndEventDistance();
		ready = true;
		setUpdateStatus("Ready");
	}

	/** reloads locations and themes after an update, then posts "DatabaseReady" */
	@Override
	public void reloadDatabase()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				load();
				announceReady(null);
			}
		}, "DAB.reload").start();
	}

	/*--------------------------------------------------------------------------------------*/
	/* Unpacking                                                                            */
	/*--------------------------------------------------------------------------------------*/

	/** the raw resources bundle0, bundle1 ... in order */
	static List<Integer> bundleParts()
	{
		List<Integer> ids = new ArrayList<Integer>();
		// Stops at the first missing number: with bundle0, bundle1 and bundle3, bundle3 is never
		// read.
		for (int part = 0; ; part++)
		{
			try
			{
				ids.add(R.raw.class.getField("bundle" + part).getInt(null));
			}
			catch (Exception x)
			{
				return ids;
			}
		}
	}

	/**
	 * Unpacks the bundle when this version code and bundle have not been unpacked yet; the
	 * database goes where DB opens it. True when the bundle is in place.
	 */
	boolean unpackIfNeeded()
	{
		String stamp;
		try
		{
			// The version code and the timestamp text: version code 42 and a file holding "abc"
			// give "42:abc". "\\A" reads the whole file as one token.
			stamp = getPackageVersionCode() + ":" + new Scanner(context.getResources().openRawResource(R.raw.bundle_timestamp), "UTF-8").useDelimiter("\\A").next().trim();
		}
		catch (Exception x)
		{
			LogHelper.error(true, this, "unpackIfNeeded", "no bundle_timestamp", x);
			return false;
		}

		// A new app version or a new bundle changes the stamp, so the bundle is unpacked again.
		if (stamp.equals(Session.session.getString(SESSION_UNPACKED, null)))
			return true;

		LogHelper.debug(IS_DEBUG, this, "unpackIfNeeded", "unpacking", "stamp=", stamp);
		try
		{
			List<InputStream> parts = new ArrayList<InputStream>();
			for (int id : bundleParts())
				parts.add(context.getResources().openRawResource(id));
			// The zip is split over several resources, so they are read back to back as one
			// stream.
			DABIO.unzip(new SequenceInputStream(Collections.enumeration(parts)), ORIGINAL_PATH, null);

			File db = context.getDatabasePath("database.db");
			DABIO.makeDirectory(db.getParentFile());
			DABIO.copyFile(ORIGINAL_PATH + "/database.db", db.getPath());
			// The copy under ORIGINAL_PATH is removed once the database is in place.
			DABIO.removeFile(ORIGINAL_PATH + "/database.db");

			// Saved only after success, so a failed unpack is tried again on the next start.
			Session.session.set(SESSION_UNPACKED, stamp);
			return true;
		}
		catch (Exception x)
		{
			LogHelper.error(true, this, "unpackIfNeeded", "failed", x);
			return false;
		}
	}

	@Override
	public void lateUnpack(String guid, boolean now)
	{
		UnpackManager.lateUnpack(guid, now);
	}

	/*--------------------------------------------------------------------------------------*/
	/* Files and images                                                                     */
	/*--------------------------------------------------------------------------------------*/

	/** no file for no name, so that loading the image of a missing path gives null */
	@Override
	public File getCurrentFile(String path_or_file)
	{
		return (path_or_file == null) ? null : super.getCurrentFile(path_or_file);
	}

	@Override
	public File getOriginalDir()
	{
		return new File(ORIGINAL_PATH);
	}

	@Override
	public boolean exists(File f)
	{
		return (f != null) && f.exists();
	}

	/**
	 * The image, scaled down to maxWidth, or to the screen's width unless anySize; null for no
	 * file.
	 */
	@Override
	public Object loadImagePath(File f, LoadImageParamaters params)
	{
		if ((f == null) || !f.isFile())
			return null;

		Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
		if (bitmap == null)
			return null;

		// Scales only down: a 2000x1000 image with maxWidth 800 becomes 800x400, and a narrower
		// image is kept as it is. With anySize and no maxWidth, the image keeps its size.
		int maxWidth = (params != null) ? params.maxWidth : -1;
		if ((maxWidth <= 0) && ((params == null) || !params.anySize))
			maxWidth = context.getResources().getDisplayMetrics().widthPixels;
		if ((maxWidth > 0) && (bitmap.getWidth() > maxWidth))
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth()), true);

		return bitmap;
	}

	/*--------------------------------------------------------------------------------------*/
	/* Utilities                                                                            */
	/*--------------------------------------------------------------------------------------*/

	@Override
	public int getPackageVersionCode()
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException x)
		{
			// 0 when the package cannot be found.
			return 0;
		}
	}

	/** the device's language, e.g. "en" */
	public static String localeLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	/** the shared Locale constant for the device's locale (else its language's), or the default */
	public static Locale localeLocale()
	{
		Locale locale = Locale.getDefault();
		// An exact match is tried first, then the first locale with the same language: fr_BE gives
		// Locale.CANADA_FRENCH, because it comes before Locale.FRANCE.
		for (Locale l : LOCALES)
			if (l.equals(locale))
				return l;
		for (Locale l : LOCALES)
			if (l.getLanguage().equals(locale.getLanguage()))
				return l;
		return locale;
	}

	/*--------------------------------------------------------------------------------------*/
	/* Analytics: no service exists, so these only log                                      */
	/*--------------------------------------------------------------------------------------*/

	public static void analyticsTrackGeneral(String _what)
	{
		LogHelper.debug(IS_DEBUG, DAB.class, "analytics", "general=", _what);
	}

	public static void analyticsTrackTheme(Theme _theme)
	{
		LogHelper.debug(IS_DEBUG, DAB.class, "analytics", "theme=", _theme);
	}

	public static void analyticsTrackTab(AbstractTab _tab)
	{
		LogHelper.debug(IS_DEBUG, DAB.class, "analytics", "tab=", _tab);
	}

	public static void analyticsTrackLocation(Location _location)
	{
		LogHelper.debug(IS_DEBUG, DAB.class, "analytics", "location=", _location);
	}
}
