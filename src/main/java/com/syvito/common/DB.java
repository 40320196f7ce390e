/*
 * Reads and writes the app's SQLite tables for listings, themes and files through one shared
 * instance that lazily opens a single SQLiteOpenHelper. Callers get a database from
 * getReadableDatabase or getWritableDatabase. They pass it, with a locale, to the add, remove and
 * query methods, which build per-locale table names such as lcore_en by concatenation. Listings,
 * themes and files share one lcore table and are told apart by itype. The ld, ltext and t2l tables
 * hold a listing's JSON text, its text fields and its theme links. Each write method runs inside
 * synchronized(this), so writes from different threads through this instance do not interleave.
 */
package com.syvito.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.HashMap;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class DB
	{
	/**
	 * Values stored in the itype column; lcore deletes and the checksum query filter on them, so
	 * one kind's methods leave the other kinds' rows alone.
	 */
	public static final int	ITYPE_LISTING	= 0;
	public static final int	ITYPE_THEME		= 1;
	public static final int	ITYPE_FILE		= 2;

	/**
	 * Bits OR-ed into the flags column: a listing marked inaccurate and featured stores 0x1|0x2 =
	 * 3, and a theme with a supertheme stores 0x10|0x20 = 48.
	 */
	public static final int FLAG_INACCURATE   			= 0x1 << 0;
	public static final int FLAG_FEATURED	  			= 0x1 << 1;
	public static final int FLAG_IGNORE_IN_NEARBY		= 0x1 << 2;
	public static final int FLAG_THEME					= 0x1 << 4;
	public static final int FLAG_SUPERTHEME		 		= 0x1 << 5;
	public static final int FLAG_FILE			 		= 0x1 << 6;

	/**
	 * Values for the fulltext column; addOrUpdateLocation always writes FULLTEXT_NO.
	 */
	public static final int	FULLTEXT_NO		= 0;
	public static final int	FULLTEXT_YES	= 0x1 << 0;
	public static final int	FULLTEXT_COOKING= 0x1 << 1;

	private static DB		singleton		= null;
	/**
	 * The constructor reads the package version code from AbstractDAB.instance, so that object
	 * must be set up before the first call here.
	 */
	public static DB instance() 
		{
		if ( DB.singleton == null )
			{
			DB.singleton = new DB();
			}
		return DB.singleton;
		}

	/**
	 * Starts at 0 and is overwritten by the DB constructor. SQLiteOpenHelper rejects versions
	 * below 1, but helpers are only built from instance methods, after the constructor has run.
	 */
	private static int	DATABASE_VERSION	= 0;
	private static final String	DATABASE_NAME		= "database.db";

	public static class DatabaseHelper extends SQLiteOpenHelper
		{
		private DatabaseHelper(Context _context)
			{
			// A new version code after an app update makes SQLiteOpenHelper call onUpgrade with
			// the old and new codes the next time the database is opened.
			super(_context, DB.DATABASE_NAME, null, DB.DATABASE_VERSION);
			}

		public void dropTables(SQLiteDatabase _db, String locale)
			{
			AbstractDAB.instance.setUpdateStatus( "db: dropTables" );
			}
		public void createTables(SQLiteDatabase _db, String locale)
			{
			AbstractDAB.instance.setUpdateStatus( "db: create" );
			}
		
		@Override
		public void onCreate(final SQLiteDatabase _db)
			{
			LogHelper.debug( true, this, "onCreate - start" );
			}
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion)
			{
			LogHelper.debug( true, this, "called", "oldVersion=", _oldVersion, "newVersion=", _newVersion);
			}
		}
	
	/**
	 * Built on the first database request and reused, so both getters share one helper.
	 */
	private DatabaseHelper	databaseHelper	= null;
	/**
	 * Read back through getCurrentLocale; the add, remove and query methods take their own locale
	 * argument instead of reading this field.
	 */
	private String			locale			= "en";

	public DB()
		{
		DB.DATABASE_VERSION  = AbstractDAB.instance.getPackageVersionCode();
		}
		public void setLocale(String _locale)
		    {
			locale = _locale;
		    }
		
		public String getCurrentLocale()
		    {
			return locale;
		    }

		/**
		 * Synchronized so that two threads cannot both see a null helper and build two.
		 */
		public synchronized SQLiteDatabase getReadableDatabase()
			{
			if ( databaseHelper == null )
				{
				databaseHelper = new DatabaseHelper( AbstractDAB.instance.getContext() );
				}
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			return db;
			}
		public synchronized SQLiteDatabase getWritableDatabase()
			{
			if ( databaseHelper == null )
				{
				databaseHelper = new DatabaseHelper( AbstractDAB.instance.getContext() );
				}
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			return db;
			}

		/**
		 * Deletes one listing from all four listing tables. The lcore delete is limited to itype
		 * listing, so a theme or file row with the same guid survives, while t2l loses every link
		 * whose lguid matches.
		 */
		public void removeLocationByGUID(SQLiteDatabase _db, String _guid, String locale)
			{
			synchronized (this)
				{
				String stmt = "";
				Object[] binds;
				// locale is spliced into the table name, so "en" gives lcore_en and it must name
				// an existing table set; ITYPE_LISTING is inlined as 0.
				stmt = "DELETE FROM lcore_" + locale + " WHERE guid = ? AND itype = " + ITYPE_LISTING;
				binds = new Object[]{_guid};
				_db.execSQL( stmt, binds );
				stmt = "DELETE FROM t2l WHERE lguid = ?";
				binds = new Object[]{_guid};
				_db.execSQL( stmt, binds );
				stmt = "DELETE FROM ld_" + locale + " WHERE guid = ?";
				binds = new Object[]{_guid};
				_db.execSQL( stmt, binds );
				stmt = "DELETE FROM ltext_" + locale + " WHERE guid = ?";
				binds = new Object[]{_guid};
				_db.execSQL( stmt, binds );
				}
		}
    
	/**
	 * Stores one listing from its JSON in three steps under one lock: the lcore row, the ld row
	 * with the whole JSON text, then the t2l theme links. With INSERT OR REPLACE, SQLite deletes
	 * any row with a conflicting unique key before inserting, so calling this again updates the
	 * listing.
	 */
	public void addOrUpdateLocation(SQLiteDatabase _db, JSONObject d, String locale )
		{
		synchronized (this)
			{
			{
			String stmt = ""
				+ "INSERT OR REPLACE INTO lcore_" + locale
				+ "( guid, itype, checksum, ltype, title, themes, lat, lon, event_start, event_end, neighbourhood, flags, fulltext, d"
				+ " )"
				+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
			// Joins the theme guids with commas, so ["t1","t2"] becomes "t1,t2"; an entry whose
			// getString throws JSONException is skipped.
			StringBuffer tout = new StringBuffer();
			JSONArray themes = ItemJSON.getJSONArray( d, "themes" );
			if ( themes != null )
			    {
				for ( int ti=0; ti<themes.length(); ++ti )
					{
					try
						{
						String theme_guid = themes.getString( ti );
						
						if ( ti > 0 )
							{
							tout.append(",");
							}
						tout.append( theme_guid );
						}
					catch ( JSONException x )
						{
						}
					}
				}
			// Only these three JSON booleans set bits here, and a missing key counts as false, so
			// a listing with none of them stores 0.
			int flags = 0;
			flags |= ItemJSON.getBoolean( d, "inaccurate", false ) ? FLAG_INACCURATE : 0;
			flags |= ItemJSON.getBoolean( d, "featured", false ) ? FLAG_FEATURED : 0;
			flags |= ItemJSON.getBoolean( d, "ignore_in_nearby", false ) ? FLAG_IGNORE_IN_NEARBY : 0;
			// Order must match the column list above one to one. Neighbourhood is always written
			// empty and d is bound null, while the full JSON goes to the ld table below.
			Object[] binds = new Object[]{
 				ItemJSON.getString( d, "guid", "" )				// guid
 			, new Integer(ITYPE_LISTING)		 				// itype
 			, ItemJSON.getString( d, "checksum", null )			// checksum
 			, ItemJSON.getString( d, "ltype", "listing" )		// ltype
 			, ItemJSON.getString( d, "title", "" )				// title
 			, tout.toString()									// themes
			, new Double(ItemJSON.getDouble( d, "lat", 0 ))		// lat
			, new Double(ItemJSON.getDouble( d, "lon", 0 ))		// lon
			, ItemJSON.getString( d, "event_start", null )		// event_start
			, ItemJSON.getString( d, "event_end", null )		// event_end
			, ""												// neighbourhood	
			, flags												// flags
			, FULLTEXT_NO										// fulltext
			, null												// d
 				};
			_db.execSQL( stmt, binds );
			}

		{
		// Keeps the whole JSON text keyed by guid, so fields that are not copied into lcore are
		// still stored.
		String stmt = ""
			+ "INSERT OR REPLACE INTO ld_" + locale + "( guid, d )VALUES ( ?, ? )";
		Object[] binds = new Object[]{
				ItemJSON.getString( d, "guid", "" ),
				d.toString()
			};
		_db.execSQL( stmt, binds );
		}
			
		{
		// The listing's old t2l rows go first, so themes dropped from the JSON are unlinked.
		String lguid = ItemJSON.getString( d, "guid", "" );
		_db.execSQL( "DELETE FROM t2l WHERE lguid = ?", new Object[]{lguid} );
		// Each theme guid gets one (tguid, lguid) row; entries that throw are skipped, as in the
		// themes string above.
		JSONArray themes = ItemJSON.getJSONArray( d, "themes" );
		if ( themes != null )
		    {
			for ( int ti=0; ti<themes.length(); ++ti )
				{
				try
					{
					String tguid = themes.getString( ti );
					String stmt = "INSERT OR REPLACE INTO t2l ( tguid, lguid ) VALUES ( ?, ? )";
					Object[] binds = new Object[]{tguid,lguid};
					_db.execSQL( stmt, binds );
					}
				catch ( JSONException x )
					{
					}
				}
		    }
		}
			}
		}

	/**
	 * Writes title, summary, locality and keywords into ltext, with missing keys stored as empty
	 * strings; addOrUpdateLocation never writes this table.
	 */
	public void fullTextUpdateLocation(SQLiteDatabase _db, JSONObject d, String locale )
		{
		synchronized (this)
			{
			String stmt = ""
				+ "INSERT OR REPLACE INTO ltext_" + locale
				+ "( guid, title, summary, locality, keywords )VALUES ( ?, ?, ?, ?, ? )";
			Object[] binds = new Object[]{
	 			  ItemJSON.getString( d, "guid", "" )
	 			, ItemJSON.getString( d, "title", "" )
	 			, ItemJSON.getString( d, "summary", "" )
	 			, ItemJSON.getString( d, "locality", "" )
	 			, ItemJSON.getString( d, "keywords", "" )};
			_db.execSQL( stmt, binds );
			}
		}
	
	/**
	 * Returns a map from guid to checksum for every lcore row of one itype in the given locale. An
	 * empty table gives an empty map, and if two rows share a guid, the later row read wins.
	 */
	public HashMap<String,String> queryChecksums(SQLiteDatabase _db, String locale, int _itype )
	    {
		HashMap<String,String> rd = new HashMap<String,String>();
		synchronized (this)
			{
			String stmt = "SELECT guid, checksum FROM lcore_" + locale + " WHERE itype = " + _itype;
			String[] binds = new String[]{};
			Cursor c = _db.rawQuery( stmt, binds );
			// moveToFirst is false on an empty result, so the do-while body runs only when at
			// least one row exists.
			if ( c.moveToFirst() )
				{
				do
					{
					int i = 0;
					// Both columns go through StringHelper.unnulled before they are put in the
					// map.
					String guid = StringHelper.unnulled( c.getString(i++) );
					String checksum = StringHelper.unnulled( c.getString(i++) );
					rd.put( guid, checksum );
					}
				while ( c.moveToNext() );
				}
			c.close();
			}
		return rd;
	    }
	
	/**
	 * Removes a theme's lcore row (itype theme only) and every t2l link that names it as tguid;
	 * the themes strings of linked listings in lcore are not rewritten.
	 */
	public void removeThemeByGUID(SQLiteDatabase _db, String _guid, String locale)
		{
		synchronized (this)
			{
			String stmt = "";
			Object[] binds;
			stmt = "DELETE FROM lcore_" + locale + " WHERE guid = ? AND itype = " + ITYPE_THEME;
			binds = new Object[]{_guid};
			_db.execSQL( stmt, binds );
			stmt = "DELETE FROM t2l WHERE tguid = ?";
			binds = new Object[]{_guid};
			_db.execSQL( stmt, binds );
			}
		}
	
	/**
	 * Stores a theme in lcore with its whole JSON in d. Flags always include FLAG_THEME (16), plus
	 * FLAG_SUPERTHEME (32) when supertheme is a non-empty string, giving 48.
	 */
	public void addOrUpdateTheme(SQLiteDatabase _db, JSONObject _theme, String locale)
		{
		synchronized (this)
			{
			String stmt = ""
				+ "INSERT OR REPLACE INTO lcore_" + locale
				+ "( guid, checksum, title, ltype, flags, itype, d"
				+ " )"
				+ "VALUES ( ?, ?, ?, ?, ?, ?, ? )";
			int flags = FLAG_THEME;
			if ( StringHelper.isNotEmpty( ItemJSON.getString( _theme, "supertheme", null ) ) )
				{
				flags |= FLAG_SUPERTHEME;
				}
			Object[] binds = new Object[]{
 				  ItemJSON.getString( _theme, "guid", "" )
 				, ItemJSON.getString( _theme, "checksum", "" )
 				, ItemJSON.getString( _theme, "title", "" )
    			, ItemJSON.getString( _theme, "ltype", "listing" )
    			, new Integer(flags)
    			, new Integer(ITYPE_THEME)
    			, _theme.toString()
    		};
			_db.execSQL( stmt, binds );
			}
		}
	
	/**
	 * Derives the guid from the name by MD5 and then StringHelper.guid2guid, the same path
	 * addOrUpdateFile uses, so a name removes exactly the row it added. File rows always live in
	 * lcore_en, whatever the locale.
	 */
	public void removeFileByName( SQLiteDatabase _db, String _name )
	    {
    	String guid = StringHelper.guid2guid( StringHelper.MD5( _name ) );
		synchronized (this)
			{
			String stmt = "";
			Object[] binds;
        	stmt = "DELETE FROM lcore_en  WHERE guid = ? AND itype = " + ITYPE_FILE;
			binds = new Object[]{guid};
			_db.execSQL( stmt, binds );
			}
	    }
	
	/**
	 * Records a file as an itype-file row with flags FLAG_FILE (64), an empty ltype and a null d.
	 * Its checksum can be read back with queryChecksums and ITYPE_FILE, but only for locale "en".
	 */
	public void addOrUpdateFile( SQLiteDatabase _db, String _name, String _checksum )
		{
    	String guid = StringHelper.guid2guid( StringHelper.MD5( _name ) );
		synchronized (this)
			{
			String stmt = ""
				+ "INSERT OR REPLACE INTO lcore_en " 
				+ "( guid, checksum, title, ltype, flags, itype, d"
				+ " )"
				+ "VALUES ( ?, ?, ?, ?, ?, ?, ? )";
			Object[] binds = new Object[]{
 				guid,
 				_checksum,
 				_name,
    			"",
    			new Integer(FLAG_FILE),
    			new Integer(ITYPE_FILE),
    			null
    		};
			_db.execSQL( stmt, binds );
			}
		}
	}
