/*
 * Keeps themes for the current locale in memory: loadThemes reads theme rows from the locale's
 * lcore table under the DB lock and indexes each theme that has at least one location in two maps,
 * one keyed by both original title and GUID and one grouping themes by ltype. Lookups read those
 * maps, returning null or an empty list with an error log when the maps are absent before loading
 * or after scrubMemory. addOrUpdateTheme and removeThemeByGUID only write to the database through
 * DB, so the maps change only when loadThemes runs again.
 */
package com.syvito.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ThemeManagerDB extends ThemeManager
      {
      private static ThemeManagerDB singleton;


    /**
     * Creates the manager on first call; through the superclass constructor this also registers it
     * as ThemeManager.instance() if none is set yet.
     */
    public static ThemeManagerDB instance()
        {
        if ( singleton == null )
            {
            singleton = new ThemeManagerDB();
            }
        return singleton;
        }

    /**
     * Holds each theme twice, under its otitle and under its GUID, so the title and GUID lookups
     * share it; a key used by two rows keeps the later row.
     */
    private Hashtable<String, Theme> text2theme;
    /**
     * Lists per ltype in the order rows came from the cursor, which decides which theme
     * theme_for_ltype falls back to.
     */
    private Hashtable<String, ArrayList<Theme>> ltype2themes;

    /**
     * loading counts loadThemes calls in progress, and loaded turns true when one ends, even if it
     * threw.
     */
    private int loading = 0;
    private boolean loaded = false;

    private ThemeManagerDB() { }

    /**
     * Each theme's location list is emptied in place, including lists already handed out by
     * getLocations; afterwards every lookup logs an error and returns null or an empty list until
     * loadThemes runs again.
     */
    @Override
    public void scrubMemory()
        {
        // the lock loadThemes holds, so a load is not left with its maps gone
        synchronized ( DB.instance() )
            {
            if ( this.text2theme != null )
                {
                for ( Theme theme : this.text2theme.values() )
                    {
                    theme.scrubMemory();
                    }
                this.text2theme.clear();
                this.text2theme = null;
                }
            if ( this.ltype2themes != null )
                {
                this.ltype2themes.clear();
                this.ltype2themes = null;
                }
            }
        // Only a request to the runtime to collect the now unreferenced themes.
        System.gc();
        }
    @Override
    public void loadThemes()
        {
        LogHelper.debug( true, this, "loadThemes", "started" );

        DB ddb = DB.instance();

        synchronized (ddb)
            {
            try
                {
                this.loaded = false;
                this.loading++;

                // Fresh maps replace the old ones inside the lock, so a reload discards every
                // theme from the previous load.
                this.ltype2themes = new Hashtable<String, ArrayList<Theme>>();

                this.text2theme = new Hashtable<String, Theme>();

                SQLiteDatabase db = ddb.getReadableDatabase();

                Date now = new Date();
                String now_string = DateHelper.isoFormatDate( now );

                String locale = ddb.getCurrentLocale();
                String[] qs = {};

                int ltype = 1; // theme = 1

                // The locale picks the table and itype selects the theme rows; nothing is bound,
                // so qs stays empty.
                String query = "SELECT d FROM lcore_" + locale + " WHERE itype = " + ltype;
                Cursor cursor = db.rawQuery(query, qs);

                LogHelper.marker( true );

                if (cursor.moveToFirst())
                    {
                    do
                        {
                        try
                            {
                            // A null d column reads as "{}", which has no otitle and is logged and
                            // skipped like any row without one; a row with bad JSON is logged and
                            // the loop continues.
                            JSONObject d = new JSONObject( StringHelper.unnulled( cursor.getString(0), "{}" ) );

                            String titleID = ItemJSON.getString( d, "otitle", null );
                            if ( StringHelper.isEmpty( titleID ) )
                                {
                                LogHelper.error( true, this, "theme had no otitle?", "d=", d );
                                }
                            else
                                {
                                Theme theme = new Theme( d );

                                // Themes with no locations are left out of both maps, so
                                // LocationManager must be loaded before this runs or every theme
                                // is dropped.
                                List<Location> locations = LocationManager.instance().findLocationsWithTheme( theme );
                                if ( locations.size() == 0 )
                                    {
                                    LogHelper.debug( true, this, "no location with theme=", theme );
                                    }
                                else
                                    {
                                    theme.addLocations( locations );

                                    this.text2theme.put( titleID, theme );
                                    this.text2theme.put( theme.getGUID(), theme );

                                    String ltype_string = theme.ltype();

                                    ArrayList<Theme> themes = this.ltype2themes.get( ltype_string );
                                    if ( themes == null )
                                        {
                                        themes = new ArrayList<Theme>();
                                        this.ltype2themes.put( ltype_string, themes );
                                        }

                                    themes.add( theme );
                                    }
 
                                }
                            }
                        catch ( JSONException x )
                            {
                            LogHelper.error( true, this, "ignoring UNEXPECTED exception", x );
                            }
                        } while ( cursor.moveToNext() );
                    }
    
                cursor.close();
                }
            finally
                {
                // Runs even if the query throws, so loading drops back and loaded turns true
                // whatever happened.
                this.loading--;
                this.loaded = true;

                LogHelper.debug( true, this, "loadThemes", "finished" );
                }
            }
        }
    /**
     * Reads title before localizeJSONObject so otitle keeps the title as sent rather than the
     * localized one; the caller's object is changed in place. An empty title is logged but the row
     * is still written with an unnulled otitle. Any exception is logged and dropped, and the
     * in-memory maps are not touched.
     */
    @Override
    public void addOrUpdateTheme( JSONObject _ld )
        {
        DB ddb = DB.instance();

        synchronized ( ddb )
            {
            try {
                SQLiteDatabase db = ddb.getWritableDatabase();

                String locale = ddb.getCurrentLocale();

                String title = ItemJSON.getString( _ld, "title", null );
                ItemJSON.localizeJSONObject( _ld, locale );
                if ( StringHelper.isEmpty( title ) )
                    {
                    LogHelper.error( true, this, "addOrUpdateTheme", "SERIOUS ERROR", "title=", title );
                    }

                _ld.put( "otitle", StringHelper.unnulled( title ) );

                ddb.addOrUpdateTheme( db, _ld, locale );

                LogHelper.debug( true, this, "theme.ld=", _ld );
            }
            catch ( Exception x )
                {
                LogHelper.error( true, this, "addOrUpdateTheme", "ignoring unexpected exception=", x );
                }
            }
        }
    /**
     * Deletes for the current locale only; the in-memory maps keep the theme until the next
     * loadThemes.
     */
    @Override
    public void removeThemeByGUID( String _guid )
        {
        DB ddb = DB.instance();

        LogHelper.debug( true, this, "removeThemeByGUID", "guid=", _guid );

        synchronized( ddb )
            {
            try
                {
                SQLiteDatabase db = ddb.getWritableDatabase();
                ddb.removeThemeByGUID( db, _guid, DB.instance().getCurrentLocale() );
                }
            catch ( Exception x )
                {
                LogHelper.error( true, this, "removeLocationByGUID", "ignoring unexpected exception=", x );
                }
            }
        }

    /**
     * Counts map keys, not themes: a theme whose otitle and GUID differ counts twice.
     */
    @Override
    public int nthemes() { return ( this.text2theme == null ) ? 0 : this.text2theme.size(); }
    /**
     * Searches the same map as getThemeByTitle, so a title passed here can match too; unnulled
     * keeps a null argument away from Hashtable.get, which throws on null keys.
     */
    @Override
    public Theme getThemeByGUID( String guid )
        {
        Theme theme;
        if ( this.text2theme == null )
            {
            LogHelper.error( true, this, "getThemeByGUID", "this.text2theme is NULL - timing error?" );
            theme = null;
            }
        else
            {
            theme = this.text2theme.get( StringHelper.unnulled( guid ) );
            }
        return theme;
        }
    @Override
    public Theme getThemeByTitle( String _title )
        {
        Theme theme;
        if ( this.text2theme == null )
            {
            LogHelper.error( true, this, "getThemeByTitle", "this.text2theme is NULL - timing error?" );
            theme = null;
            }
        else
            {
            theme = this.text2theme.get( StringHelper.unnulled( _title ) );
            }
        return theme;
        }

    /**
     * With _with_supertheme true the result is a new copy of the stored list, so callers may
     * change it; false gives a new list of only the themes without a supertheme. An unknown ltype
     * gives an immutable empty list.
     */
    @Override
    public List<Theme> themes_for_ltype( String ltype, boolean _with_supertheme )
        {
        List<Theme> results;
        if ( this.ltype2themes == null )
            {
            LogHelper.error( true, this, "themes_for_ltype", "ltype2themes is NULL - timing error?" );
            results = Collections.emptyList();
            }
        else
            {
            List<Theme> themes = this.ltype2themes.get( ltype );
            if ( themes == null )
                {
                results = Collections.emptyList();
                }
            else
                {
                if ( _with_supertheme )
                    {
                    results = new ArrayList<Theme>( themes );
                    }
                else
                    {
                    results = new ArrayList<Theme>();
                    Iterator<Theme> it = themes.iterator();
                    while ( it.hasNext() )
                        {
                        Theme t = it.next();
                        if ( ! t.hasSupertheme() )
                            {
                            results.add( t );
                            }
                        }
                    }
                }
            }
        return results;
        }
    /**
     * For "event", prefers the theme whose otitle is "Events", else the first stored one; for any
     * other ltype, prefers the first theme without a supertheme, else the first. Example: listing
     * themes [Food with a supertheme, Parks] give Parks.
     */
    @Override
    public Theme theme_for_ltype( String ltype )
        {
        Theme theme;
        if ( this.ltype2themes == null )
            {
            LogHelper.error( true, this, "theme_for_ltype", "theme_for_ltype is NULL - timing error?" );
            theme = null;
            }
        else
            {
            List<Theme> themes = this.ltype2themes.get( ltype );
            if ( themes == null )
                {
                theme = null;
                }
            else
                {
                if ( themes.isEmpty() )
                    {
                    theme = null;
                    }
                else if ( StringHelper.isSame( ltype, "event" ) )
                    {
                    Iterator<Theme> it = themes.iterator();
                    while ( it.hasNext() )
                        {
                        theme = it.next();
                        if ( StringHelper.isSame( theme.getString( "otitle", null ), "Events" ) )
                            {
                            return theme;
                            }
                        }
                    return themes.get( 0 );
                    }
                else
                    {
                    Iterator<Theme> it = themes.iterator();
                    while ( it.hasNext() )
                        {
                        theme = it.next();
                        if ( ! theme.hasSupertheme() )
                            {
                            return theme;
                            }
                        }
                    return themes.get( 0 );
                    }
                }
            }
        return theme;
        }
    }
