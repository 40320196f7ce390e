/*
 * Models a category of places backed by JSON data: it holds an ordered list of Location objects,
 * resolves child themes by GUID through ThemeManagerDB, and builds narrowed copies of themes whose
 * location lists come from LocationManager queries. Location lists are filled by addLocation or
 * addLocations, which also mark the theme as used. They are then sorted by one of the order
 * methods, which pick a LocationHelper comparator by whether a user position is known and whether
 * the theme is an event type. The copy constructor gives a theme with no locations, so every
 * derived theme is refilled by its builder. ThemeOrderComparator sets the order for theme lists:
 * depth, then sort value, then title.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class Theme extends ItemJSON
    {
    protected static final boolean IS_DEBUG = false;

    /**
     * Set by addLocation and by addLocations with a non-empty list; clearing or truncating the
     * list leaves it set.
     */
    private boolean used = false;

    private ArrayList<Theme> subthemes;

    /**
     * Starts as an empty list in every constructor, the copy constructor included, and is handed
     * out live by getLocations.
     */
    protected ArrayList<Location> locationds = new ArrayList<Location>();

    public String titleID;

    public Theme() { }

    /**
     * Wraps the other theme's data in a new JSONObject and takes its titleID, but not its
     * locations or used flag, so the copy begins empty.
     */
    public Theme( Theme _other ) throws JSONException
        {
        super( new JSONObject( _other.d ) );
        this.titleID = _other.titleID;

        LogHelper.debug( IS_DEBUG, this, "Theme", "d=", this.d, "other.d=", _other.d );
        }
    /**
     * Builds a placeholder theme whose GUID, title and titleID are all the given string; a
     * JSONException from put is swallowed and leaves the theme partly filled.
     */
    public Theme( String _fakeTheme )
        {
        try
            {
            this.d.put( "guid", _fakeTheme );
            this.d.put( "title", _fakeTheme );
            this.titleID = _fakeTheme;
            }
        catch ( JSONException ignore ) { }
        }
    public Theme( JSONObject _d ) throws JSONException { super( _d );  }

    /**
     * Empties the list in place, so any list earlier returned by getLocations is emptied too.
     */
    public void scrubMemory()
        {
        if ( this.locationds != null )
            {
            LogHelper.debug( IS_DEBUG, this, "scrubMemory", "this=", this );
            this.locationds.clear();
            }
        }

    /**
     * A missing sort reads as 0 and any negative value becomes Integer.MAX_VALUE, so at equal
     * depth ThemeOrderComparator places a theme with sort -1 after one with sort 500.
     */
    public int getSort()
        {
        int sort = this.getInt( "sort", 0 );
        if ( sort < 0 ) sort = Integer.MAX_VALUE;
        return sort;
        }
    public int getDepth()
        {
        return this.getInt( "depth", 0 );
        }

    public void clearLocations()
        {
        // Replaces the list instead of clearing it, so a list already handed out by getLocations
        // keeps its entries; used is not reset.
        this.locationds = new ArrayList<Location>();
        }
    public void addLocation( Location _location )
        {
        this.locationds.add( _location );
        this.used = true;
        }
    public void addLocations( List<Location> _locations )
        {
        for ( Location l : _locations )
            {
            this.locationds.add( l );
            this.used = true;
            }
        }
    /**
     * Keeps the first n locations: with 30 entries and n = 25, entries 25 to 29 are dropped; n = 0
     * empties the list, and n must not be negative since subList would throw.
     */
    public void truncateLocations( int n )
        {
        if ( this.locationds.size() > n )
            {
            this.locationds.subList( n, this.locationds.size() ).clear();
            }
        }

    public boolean isUsed()
        {
        return this.used;
        }
    /**
     * Returns the live list, not a copy; callers that change it change this theme.
     */
    public List<Location> getLocations() { return this.locationds; }

    /**
     * With a user position, each location's user distance is refreshed before sorting so the
     * comparator sees current values; events go by start, others by plain distance. Without a
     * position, title order is used for every type, events included.
     */
    public void orderLocationsIgnoreFeatured()
        {
        if ( LL.hasUserLL() )
            {
            for ( Location l : this.locationds )
                {
                l.updateDistanceUser();
                }

            if ( isEvent() )
                {
                orderLocationsByEventStart();
                }
            else
                {
                orderLocationsByDistanceIgnoreFeatured();
                }
            }
        else
            {
            orderLocationsByTitle();
            }
        }
    /**
     * Differs from orderLocationsIgnoreFeatured in that non-event themes use the featured-aware
     * comparators, and events are ordered by start even without a user position.
     */
    public void orderLocations()
        {
        LogHelper.debug( true, this, "JUL16: orderLocations" );

        if ( LL.hasUserLL() )
            {
            LogHelper.debug( true, this, "JUL16: orderLocations - have LL" );

            for ( Location l : this.locationds )
                {
                l.updateDistanceUser();
                }

            if ( isEvent() )
                {
                orderLocationsByEventStart();
                }
            else
                {
                orderLocationsByDistance();
                }
            }
        else
            {
            LogHelper.debug( true, this, "JUL16: orderLocations - no LL" );

            if ( isEvent() )
                {
                orderLocationsByEventStart();
                }
            else
                {
                orderLocationsByFeaturedTitle();
                }
            }
        }
    public void orderLocationsByDistanceIgnoreFeatured()
        {
        LogHelper.debug( true, this, "JUL16: orderLocationsByDistance" );
        Collections.sort( this.locationds, new LocationHelper.DistanceComparator() );
        }
    public void orderLocationsByDistance()
        {
        LogHelper.debug( true, this, "JUL16: orderLocationsByDistance" );
        Collections.sort( this.locationds, new LocationHelper.FeaturedDistanceComparator() );
        }
    public void orderLocationsByDistanceToLocation()
        {
        Collections.sort( this.locationds, new LocationHelper.DistanceToLocationComparator() );
        }
    public void orderLocationsByFeaturedTitle()
        {
        Collections.sort( this.locationds, new LocationHelper.FeaturedTitleComparator() );
        }
    public void orderLocationsByTitle()
        {
        Collections.sort( this.locationds, new LocationHelper.TitleComparator() );
        }
    public void orderLocationsByEventStart()
        {
        Collections.sort( this.locationds, new LocationHelper.StartComparator() );
        }

    /**
     * Builds the child list once from the GUIDs in the "subthemes" array, skipping blank GUIDs and
     * ones ThemeManagerDB does not know; the cache is not rebuilt after that, so a later theme
     * reload is not reflected. The cached list is sorted again in place on each call.
     */
    public List<Theme> getSubthemes()
        {
        if ( this.subthemes == null )
            {
            this.subthemes = new ArrayList<Theme>();

            JSONArray guids = this.getJSONArray( "subthemes" );
            if ( guids != null )
                {
                for ( int gi = 0; gi < guids.length(); gi++ )
                    {
                    String guid = ItemJSON.getString( guids, gi, null );
                    if ( ! StringHelper.isEmpty( guid ) )
                        {
                        Theme subtheme = ThemeManagerDB.instance().getThemeByGUID( guid );
                        if ( subtheme != null )
                            {
                            this.subthemes.add( subtheme );
                            }
                        }
                    }
                }
            }

        Collections.sort( this.subthemes, new ThemeOrderComparator() );
        return this.subthemes;
        }
    /**
     * With no superthemes this returns the cached subtheme list itself. Otherwise a subtheme is
     * kept when, for every given supertheme, at least one location carrying the subtheme also
     * carries that supertheme; each kept subtheme becomes a copy holding the locations
     * LocationManager finds for the superthemes plus that subtheme, ordered with orderLocations.
     * Example: superthemes [A] and subtheme S with locations L1 (S, A) and L2 (S) keep S; if no
     * location had A, S would be dropped.
     */
    public List<Theme> getSubthemesUsingSuperthemes( List<Theme> _superthemes )
        {
        List<Theme> ts;
        if ( ( _superthemes == null ) || _superthemes.isEmpty() )
            {
            LogHelper.debug( true, this, "getSubthemesUsingSuperthemes", "this=", this, "subthemes=", getSubthemes() );

            ts = getSubthemes();
            }
        else
            {
            ArrayList<Theme> us = new ArrayList<Theme>();
            ts = us;

            List<Theme> subthemes = getSubthemes();
            Iterator<Theme> i = subthemes.iterator();
            boolean has_all_superthemes;
            while ( i.hasNext() )
                {
                Theme subtheme_candidate = i.next();

                // A subtheme with no locations fails the test as soon as there is one supertheme.
                List<Location> ls = LocationManager.instance().findLocationsWithTheme( subtheme_candidate );
                has_all_superthemes = true;

                Iterator<Theme> j = _superthemes.iterator();
                while ( j.hasNext() )
                    {
                    Theme supert = j.next();
                    boolean has_supertheme = false;

                    Iterator<Location> k = ls.iterator();
                    while ( k.hasNext() )
                        {
                        Location l = k.next();

                        LogHelper.debug( true, this, "AUG9: getSubthemesUsingSuperthemes", "supert=", supert, "l=", l );

                        if ( l.hasTheme( supert ) )
                            {
                            has_supertheme = true;
                            break;
                            }
                        }

                    if ( ! has_supertheme )
                        {
                        has_all_superthemes = false;
                        break;
                        }
                    }

                if ( has_all_superthemes )
                    {
                    List<Theme> themeStack = new ArrayList<Theme>();
                    themeStack.addAll( _superthemes );
                    themeStack.add( subtheme_candidate );
                    List<Location> inls = LocationManager.instance().findLocationsWithThemes( themeStack );
                    try {
                        Theme t = new Theme( subtheme_candidate );
                        t.clearLocations();
                        t.addLocations( inls );
                        t.orderLocations();
                        us.add( t );
                        }
                    catch ( JSONException x )
                        {
                        LogHelper.error( this, "getThemesInThisRegion - no idea how this exception could be thrown -- ignoring theme & exception", x );
                        }
                    }
                }
            }
        return ts;
        }
    public boolean hasSubthemes()
        {
        return ( ! getSubthemes().isEmpty() );
        }
    public boolean hasSupertheme()
        {
        return ( ! StringHelper.isEmpty( this.getString( "supertheme", "" ) ) );
        }

    /**
     * Groups the locations that carry this theme under every listing-type theme found on them, so
     * a location carrying this theme and a listing theme Parks is grouped under Parks. If any
     * grouped theme has subthemes, themes that have a supertheme are left out so only top-level
     * ones remain. Each kept theme is returned as a copy holding just its grouped locations,
     * unordered, and the list is sorted with ThemeOrderComparator.
     */
    public List<Theme> getThemesInThisRegion()
        {
        Hashtable<Theme,List<Location>> themetable = new Hashtable<Theme,List<Location>>();
        List<Location> ls = LocationManager.instance().findLocationsWithTheme( this );
        Iterator<Location> i = ls.iterator();
        while ( i.hasNext() )
            {
            Location l = i.next();
            Iterator<Theme> j = l.getThemes().iterator();
            while ( j.hasNext() )
                {
                Theme t = j.next();
                if ( t.isListing() )
                    {
                    List<Location> ts = themetable.get( t );
                    if ( ts == null )
                        {
                        ts = new ArrayList<Location>();
                        themetable.put( t, ts );
                        }

                    ts.add( l );
                    }
                }
            }

        boolean has_subthemes = false;
        Iterator<Theme> it = themetable.keySet().iterator();
        while ( it.hasNext() )
            {
            Theme _t = it.next();
            if ( _t.hasSubthemes() )
                {
                has_subthemes = true;
                break;
                }
            }

        ArrayList<Theme> ts = new ArrayList<Theme>();
        it = themetable.keySet().iterator();
        while ( it.hasNext() )
            {
            Theme _t = it.next();
            if ( has_subthemes && _t.hasSupertheme() ) continue;
            try {
                Theme t = new Theme( _t );
                t.clearLocations();
                t.addLocations( themetable.get( _t ) );
                ts.add( t );
                }
            catch ( JSONException x )
                {
                LogHelper.error( this, "getThemesInThisRegion - no idea how this exception could be thrown -- ignoring theme & exception", x );
                }
            }

        Collections.sort( ts, new ThemeOrderComparator() );
        return ts;
        }

    /**
     * Themes without an ltype count as listings, so isListing is true for them.
     */
    public String ltype() { return this.getString( "ltype", "listing" ); }
    public boolean isListing() { return StringHelper.isSame( ltype(), "listing" ); }
    public boolean isEvent() { return StringHelper.isSame( ltype(), "event" ); }
    public boolean isRegion() { return StringHelper.isSame( ltype(), "region" ); }
    public int depth() { return this.getInt( "depth", 0 ); }

    /**
     * Example: 0 locations gives "No listings", 1 gives "1 listing", 7 gives "7 listings".
     */
    @Override
    public String getSummary()
        {
        String rval;
        if ( this.locationds != null )
            {
            switch ( this.locationds.size() )
                {
                case 0:
                    rval = "No listings";
                    break;

                case 1:
                    rval = "1 listing";
                    break;

                default:
                    rval = this.locationds.size() + " listings";
                    break;
                }
            }
        else
            {
            rval = "No listings";
            }

        return rval;
        }

    /**
     * Builds the image address from the app's destination ID and this theme's GUID and passes it
     * to ImageManager.getImageBitmapForURL.
     */
    @Override
    public Object getIconBitmap()
        {
        String iurl = "http://d.media.example/t/" +
                AbstractApp.instance.getDestinationID() +
                "/" + this.getGUID();
        return ImageManager.getImageBitmapForURL( iurl );
        }
    /**
     * A theme has no position of its own.
     */
    @Override
    public LL getLL() { return null; }

    /**
     * One value shared by the whole app, only stored and returned here.
     */
    private static String hintThemeGUID;

    public static void setHintThemeGUID( String _guid ) { hintThemeGUID = _guid; }
    public static String getHintThemeGUID() { return hintThemeGUID; }


    /**
     * Raw Comparator, so comparing anything that is not a Theme throws ClassCastException.
     * Example: depth 0 sorts before depth 1; at equal depth sort 2 precedes sort 5; equal sort
     * values fall back to a case-insensitive title compare.
     */
    public static class ThemeOrderComparator implements Comparator
        {
        @Override
        public int compare( Object _l, Object _r )
            {
            Theme l = (Theme)_l;
            Theme r = (Theme)_r;

            // first compare depth
            int c = ( l.getDepth() - r.getDepth() );

            // then compare sort (negative values sort to the bottom)
            if ( c == 0 )
                {
                // After getSort both values lie between 0 and Integer.MAX_VALUE, so this
                // difference cannot overflow.
                c = ( l.getSort() - r.getSort() );

                // then alphabetically
                c = ( c == 0 ) ? StringHelper.compareToIgnoreCase( l.getTitle(), r.getTitle() ) : c;
                }

            return c;
            }
        @Override
        public boolean equals( Object _a )
            {
            // The comparator keeps no state, so any two order themes alike.
            return ( _a instanceof ThemeOrderComparator );
            }
        }
    }
