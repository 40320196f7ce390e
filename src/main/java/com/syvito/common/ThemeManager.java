/*
 * Holds the process-wide theme manager: the first subclass instance constructed becomes
 * instance(), which returns null until then, and later instances do not replace it. Subclasses
 * provide storage and lookup; the convenience methods here only pick an ltype, and the
 * one-argument themes_for_ltype includes themes that have a supertheme.
 */
package com.syvito.common;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * This singleton supplies the Themes for the application to use.
 */
public abstract class ThemeManager
    {
    private static ThemeManager singleton;

    public static ThemeManager instance() { return singleton; }
    
    /**
     * ThemeManagerDB.instance() constructs through here, so its first call also fills this
     * singleton if it is still empty.
     */
    public ThemeManager()
        {
        if ( singleton == null ) singleton = this;
        }

    public abstract int nthemes();
    public abstract void loadThemes();
    public abstract void addOrUpdateTheme( JSONObject _ld );
    public abstract void removeThemeByGUID( String _guid );
    public abstract Theme getThemeByTitle( String _title );
    public abstract Theme getThemeByGUID( String _guid );
    public abstract List<Theme> themes_for_ltype( String ltype, boolean _with_supertheme );
    public abstract Theme theme_for_ltype( String ltype );

    public abstract void scrubMemory();

    public List<Theme> themes_for_listings( boolean _with_supertheme ) { return themes_for_ltype( "listing", _with_supertheme ); }
    public Theme theme_for_events() { return theme_for_ltype( "event" ); }
    public List<Theme> themes_for_tours() { return themes_for_ltype( "tour" ); }
    public Theme theme_for_coupons() { return theme_for_ltype( "coupon" ); }
    public List<Theme> themes_for_coupons() { return themes_for_ltype( "coupon" ); }
    public List<Theme> themes_for_regions() { return themes_for_ltype( "region" ); }
    public List<Theme> themes_for_ltype( String ltype ) { return themes_for_ltype( ltype, true ); }

    }
