/*
 * Loads every listing row of the current locale into an in-memory list indexed by theme GUID, and
 * answers title, GUID, theme and text lookups from that list. Full detail JSON is fetched per GUID
 * from the ld table through an LRU cache. Database work locks on the DB instance. A full-text
 * pass, run inline or on a background thread, indexes pending rows through DB and reports progress
 * with PostHelper broadcasts.
 */
package com.syvito.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LRUCache;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class LocationManagerDB
extends LocationManager
{
	/**
	 * Created lazily by instance(); its construction also runs the base constructor, which makes
	 * it LocationManager.instance() when no other manager was built first.
	 */
	private static LocationManagerDB singleton = null;

	private static final int MAX_CACHE = 50;


	private List<Location> locations = null;
	/**
	 * Maps a theme GUID to the locations listing it and is rebuilt by each load; a null themes
	 * column files the location under the empty-string key, and a GUID repeated within one row
	 * adds the location twice.
	 */
	private Hashtable<String, List<Location>> tguid2locations = null;
	/**
	 * Created on the first getD and dropped by scrubMemory; GUIDs whose row is missing or
	 * unparsable are stored with null.
	 */
	private LRUCache<String, JSONObject> lguid2location = null;

	private int loading = 0;
	/**
	 * False before the first load and during each load; getD, findLocationsMatching and
	 * findLocationWithTitle return early while it is false.
	 */
	private boolean loaded = false;

	public static LocationManagerDB instance()
	{
		if (singleton == null) singleton = new LocationManagerDB();
		return singleton;
	}

	private LocationManagerDB() {}
	public void scrubMemory()
	{
		// explictly help gc and null out everything
		if (locations != null)
		{
			for (Location l : locations) l.scrubMemory();
			// emptied, not dropped, so lookups made before the next load find nothing
			locations.clear();
			// Runs only when locations were loaded; the theme index is emptied and the cache
			// dropped either way.
			System.gc();
		}
		if (tguid2locations != null) tguid2locations.clear();
		lguid2location = null;
	}

	public void loadLocations()
	{
		final DB ddb = DB.instance();
		// The load holds the DB lock, but lookups test loaded before locking, so during a load
		// they return early instead of waiting.
		synchronized(ddb)
		{
			try
			{
				// Set true again in finally even when the query throws, which leaves a partly
				// filled list marked loaded.
				loaded = false;
				loading++;
				LogHelper.debug(true,this,"loadLocations","started", loading);
				SQLiteDatabase db = ddb.getReadableDatabase();
				String today = DateHelper.isoFormatDate(new Date());
				locations = new ArrayList<Location>();
				String locale = ddb.getCurrentLocale();

				String query =  "SELECT guid, ltype, title, lat, lon, event_start, event_end, themes, flags FROM lcore_" + locale + " WHERE itype = " + 0;
				String[] qs = new String[] {};
				Cursor cursor = db.rawQuery(query, qs);

				tguid2locations = new Hashtable<String,List<Location>>();

				long t_start = System.currentTimeMillis();
				if (cursor.moveToFirst())
				{
					do
					{
						// Columns are read by position in SELECT order, so the query and these
						// reads must change together.
						int i = 0;
						LocationDB l = new LocationDB(cursor.getString(i++), this);

						l.ltype			= StringHelper.unnulled(cursor.getString(i++), "listing");
						l.title			= StringHelper.unnulled(cursor.getString(i++), "");

						l.lat			= (float) cursor.getDouble(i++);
						l.lon			= (float) cursor.getDouble(i++);

						l.event_start	= StringHelper.unnulled(cursor.getString(i++), null);
						l.event_end		= StringHelper.unnulled(cursor.getString(i++), null);

						// Themes are stored comma-separated: "a,b" adds the location to
						// theme_guids and to the index lists for both "a" and "b".
						String[] theme_guids = StringHelper.unnulled(cursor.getString(i++), "").split(",");
						for (int ti=0; ti<theme_guids.length; ti++)
						{
							l.theme_guids.add(theme_guids[ti]);
							List<Location> tls = tguid2locations.get(theme_guids[ti]);
							if (tls==null)
							{
								tls = new ArrayList<Location>();
								tguid2locations.put(theme_guids[ti], tls);
							}
							tls.add(l);
						}

						l.flags			= cursor.getInt(i++);

						locations.add(l);
					}
					while (cursor.moveToNext());
				}

				cursor.close();
				long t_finished = System.currentTimeMillis();
				LogHelper.debug(true, this,"Location Loading Stats",
					"delta=", t_finished-t_start,
					"n=", locations.size(),
					"per=", (t_finished-t_start)/(double)locations.size()
				);
				LogHelper.debug(true,this,"loadLocations","finished");
			}
			finally
			{
				loading--;
				loaded = true;
			}
		}
	}

	/**
	 * Shared by both update entry points, so a synchronous run is refused while a background run
	 * is going, and the reverse.
	 */
	private boolean isFullTextUpdating = false;

	public void requestFullTextUpdate()
	{
		synchronized(this)
		{
			// Only one update may run at a time; later calls return at once while the flag is
			// set.
			if (isFullTextUpdating) return;
			isFullTextUpdating = true;
		}
		final DB ddb = DB.instance();
		synchronized(ddb)
		{
			// The caller returns as soon as this thread starts; the SearchIndexUpdated broadcast
			// signals the end of the pass.
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						_fullTextUpdate(ddb);
					}
					finally
					{
						// cleared when the update has finished, not when it started
						synchronized(LocationManagerDB.this) { isFullTextUpdating = false; }
					}
				}
			}).start();
		}
	}


	public void fullTextUpdate()
	{
		synchronized(this)
		{
			// a call made while an update runs leaves that update's flag alone
			if (isFullTextUpdating) return;
			isFullTextUpdating = true;
		}
		try
		{
			final DB ddb = DB.instance();
			synchronized(ddb)
			{
				_fullTextUpdate(ddb);
			}
		}
		finally {
			synchronized(this) { isFullTextUpdating = false; }
		}
	}

	public void fullTextStatus()
	{
		DB ddb = DB.instance();
		synchronized(ddb)
		{
			SQLiteDatabase db = ddb.getReadableDatabase();
			_fullTextStatus(db);
		}
	}

	public void _fullTextStatus(SQLiteDatabase db)
	{
		LogHelper.debug(true, this, "fullTextStaus");
		String query =  "SELECT fulltext, COUNT(*) FROM lcore_" + "en" + " WHERE itype = 0" +
							" GROUP BY fulltext";
		String[] qs = new String[] {};
		Cursor cursor = db.rawQuery(query, qs);
		if (cursor.moveToFirst())
		{
			do
			{
				int f = cursor.getInt(0);
				int c = cursor.getInt(1);
				LogHelper.debug(true, this, "fulltext=", f, "count=", c);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * fulltext acts as a state: 1 means indexed, 2 means pending in this pass, and other values
	 * mean not yet indexed. Listings not at 1 are set to 2, each pending row's JSON is indexed,
	 * and then all 2s become 1, so rows an interrupted pass leaves at 2 are redone next time.
	 */
	private void _fullTextUpdate(DB ddb)
	{
		LogHelper.marker(true);
		LogHelper.debug(true, this, "_fullTextUpdate");
		SQLiteDatabase db = ddb.getWritableDatabase();
		String locale = DB.instance().getCurrentLocale();

		_fullTextStatus(db);

		// mark listings that still need indexing
		String query =  "UPDATE lcore_" + locale + " SET fulltext = 2" +
				" WHERE fulltext != 1 AND itype = " + 0;
		String[] qs = new String[] {};
		// Android runs a rawQuery statement only when the cursor first moves, so moveToFirst is
		// what makes this UPDATE execute.
		Cursor cursor = db.rawQuery(query, qs);
		cursor.moveToFirst();
		cursor.close();

		String tLCORE = "lcore_" + locale;
		String tLD = "ld_" + locale;

		// Only pending rows with an ld row of the same guid are indexed; rows without one, or
		// whose JSON fails to parse, still become 1 at the end.
		query =  "SELECT " + tLD + ".d FROM " + tLCORE + ", " + tLD +
				" WHERE " + tLCORE + ".fulltext = 2 AND " + tLCORE + ".guid = " + tLD + ".guid";

		qs = new String[] {};
		int count = 0;
		cursor = db.rawQuery(query, qs);
		if (cursor.moveToFirst())
		{
			int nrows = cursor.getCount();
			do
			{
				count++;
				try
				{
					JSONObject d = new JSONObject(StringHelper.unnulled(cursor.getString(0),"{}"));
					ddb.fullTextUpdateLocation(db, d, DB.instance().getCurrentLocale());
					// Progress reads count over total, e.g. "3/120"; the null context makes
					// PostHelper use the AbstractDAB context.
					PostHelper.postSearchIndexUpdating(null, new StringBuilder().append(count).append("/").append(nrows).toString());
				}
				catch (JSONException x)
				{
					LogHelper.error(true, this, "ignoring unexpected exception", x);
				}
			}
			while (cursor.moveToNext());
		}
		cursor.close();

		LogHelper.debug(true, this, "_fullTextUpdate", "updated #rows=", count);

		query =  "UPDATE lcore_" + locale + " SET fulltext = 1 WHERE fulltext = 2";
		qs = new String[] {};
		cursor = db.rawQuery(query, qs);
		cursor.moveToFirst();
		cursor.close();
		PostHelper.postSearchIndexUpdated(null);
	}

	public boolean isFullTextUpdating() { return isFullTextUpdating; }


	/**
	 * Returns cached detail JSON, or else reads it from the ld table and caches it; returns null
	 * without caching while not loaded, and null when no row exists or parsing fails.
	 */
	public JSONObject getD(String _guid)
	{
		DB ddb = DB.instance();
		JSONObject d = null;
		if (lguid2location==null) lguid2location = new LRUCache<String, JSONObject>(MAX_CACHE);
		d = lguid2location.get(_guid);
		if (d==null)
		{
			if (!loaded)
			{
				LogHelper.error(true, this, "getD", "DB is loading, just return null");
				d=null;
			}
			else
			{
				synchronized(ddb)
				{
					SQLiteDatabase db = ddb.getReadableDatabase();
					String locale = DB.instance().getCurrentLocale();

					String[] qs = new String[] { _guid };
					Cursor cursor = db.rawQuery("SELECT d FROM ld_" + locale + " WHERE guid = ?", qs);
					if (cursor.moveToFirst())
					{
						try
						{
							d = new JSONObject(StringHelper.unnulled(cursor.getString(0),"{}"));
							lguid2location.put(_guid, d);
							cursor.close();
							return d;
						}
						catch (JSONException x)
						{
							LogHelper.error(true,this,"getD","guid=",_guid,"Really Didn't Expect This");
						}
					}
					cursor.close();
				}
				lguid2location.put(_guid, null);
				d = null;
			}
		}
		return d;
	}


	/**
	 * Runs a prefix full-text search on the ltext table and keeps the loaded locations whose GUIDs
	 * it returns, sorted by title; returns an immutable empty list while not loaded.
	 */
	public List<Location> findLocationsMatching(String _query)
	{
		List<Location> results = null;
		DB ddb = DB.instance();

		final HashSet<String> guids = new HashSet<String>();
		if(!loaded)
		{
			LogHelper.error(true, this, "DB is loading, just return empty list");
			results = Collections.emptyList();
		}
		else
		{
			synchronized(ddb)
			{
				SQLiteDatabase db = ddb.getReadableDatabase();
					String locale = DB.instance().getCurrentLocale();
					// The appended * makes the last term a prefix: "cafe" becomes "cafe*" and
					// matches "cafeteria". Binding keeps the text a parameter, but MATCH still
					// parses any FTS syntax inside it.
					String[] qs = new String[] { _query + "*"};
					Cursor cursor = db.rawQuery("SELECT guid FROM ltext_" + locale + " WHERE ltext_" + locale + " MATCH ?", qs);
					if (cursor.moveToFirst())
					{
						do
						{ guids.add(StringHelper.unnulled(cursor.getString(0))); }
						while (cursor.moveToNext());
					}
					cursor.close();
				}

			results = new ArrayList<Location>();
			for (Location l : locations)
				if (guids.contains(l.getGUID())) results.add(l);
			Collections.sort(results, new LocationHelper.TitleComparator());
		}
		return results;
	}

	public List<Location> findLocationsWithTheme(Theme _theme)
	{
		// Returns the index's own list, so changes a caller makes alter later results; unknown
		// themes get an immutable empty list.
		List<Location> ls = tguid2locations.get(_theme.getGUID());
		if (ls==null) ls = Collections.emptyList();
		return ls;
	}

	public Location findLocationWithTitle(String _title)
	{
		DB ddb = DB.instance();

		Location result = null;

		if(!loaded)
		{
			LogHelper.error(true, this, "DB is loading, just return empty list");
		}
		else
		{
			for (Location l : locations) if (StringHelper.isSame(l.getTitle(),_title)) { result = l; break; }
		}
		return result;
	}

	/**
	 * Keeps locations that have every given theme; an empty theme list keeps all of them.
	 */
	public List<Location> findLocationsWithThemes(List<Theme> _themes)
	{
		List<Location> results = new ArrayList<Location>();
		for (Location l : locations)
		{
			boolean all = true;
			for (Theme t : _themes) if (!l.hasTheme(t)) { all = false; break; }
			if (all) results.add(l);
		}
		return results;
	}

	public Location findLocationWithGUID(String _guid)
	{
		for (Location l : locations) if (StringHelper.isSame(l.getGUID(), _guid)) return l;
		return null;
	}

	public List<Location> getLocations() {
		return locations; }

	public Iterable<Location> iterateLocations()
	{
		// The iterator re-reads the locations field on each call, so after a reload it carries on
		// in the new list at the same index.
		return new Iterable<Location>() {
			public Iterator<Location> iterator() {
				return new Iterator<Location>() {

				int position = 0;

				public boolean hasNext() {
					return locations != null && position < locations.size(); }
		           public Location next() {
		               return locations.get(position++); }
		           public void remove() {
		           // don't do this!
		           } }; } };
	}

	public int nlocations() {
		return locations==null ? 0 : locations.size(); }

	/**
	 * Localizes the JSON in place and writes it through DB; the loaded list, theme index and cache
	 * are left as they are, so lookups see the change only after the next load. Exceptions are
	 * logged and dropped.
	 */
	public void addOrUpdateLocation(JSONObject _ld)
	{
		DB ddb = DB.instance();
		synchronized(ddb)
		{
			try
			{
				SQLiteDatabase db = ddb.getWritableDatabase();
					String locale = ddb.getCurrentLocale();
					ItemJSON.localizeJSONObject(_ld, locale);
					ddb.addOrUpdateLocation(db, _ld, locale); }
				catch (Exception x)
				{ LogHelper.error(true, this, "removeLocationByGUID", "ignoring unexpected exception=", x); }
		}
	}

	/**
	 * Deletes through DB only; like addOrUpdateLocation, it leaves the in-memory state alone and
	 * swallows exceptions.
	 */
	public void removeLocationByGUID(String _guid)
	{
		DB ddb = DB.instance();
		LogHelper.debug(true, this, "removeLocationByGUID","guid=",_guid);
		synchronized(ddb)
		{
			try
			{
				SQLiteDatabase db = ddb.getWritableDatabase();
				String locale = DB.instance().getCurrentLocale();
				ddb.removeLocationByGUID(db, _guid, locale);
			}
			catch (Exception x)
			{ LogHelper.error(true, this, "removeLocationByGUID", "ignoring unexpected exception=", x); }
		}
	}
}
