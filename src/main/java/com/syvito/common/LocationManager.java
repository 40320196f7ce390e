/*
 * Declares the location store that subclasses implement: loading, lookups by title, GUID, text or
 * theme, JSON-driven add, update and removal, and memory scrubbing. It also holds a metric-units
 * flag, and its full-text update hooks do nothing and report no update running unless a subclass
 * overrides them.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;

import java.util.List;

import org.jsonx.JSONObject;

public abstract class LocationManager
{

    private static LocationManager singleton = null;

    public static LocationManager instance()
    {
        return singleton;
    }

    private List<Location> locations = null;

    private boolean isMetric = false;

    abstract public void loadLocations();

    public void fullTextUpdate()
    {}

    public void requestFullTextUpdate()
    {}

    public boolean isFullTextUpdating()
    {
        return false;
    }

    public LocationManager()
    {
        // The first instance built becomes what instance() returns, and instance() is null until
        // then; later constructions still complete and only log an error.
        if (singleton == null) singleton = this;
        else LogHelper.error(true, this, "SERIOUS ERROR - already been created");
    }

    public abstract void scrubMemory();

    public void setMetric(boolean _metric)
    {
        isMetric = _metric;
    }

    public boolean isMetric()
    {
        return isMetric;
    }

    public abstract Location findLocationWithTitle(String _title);

    public abstract List<Location> getLocations();

    public abstract Iterable<Location> iterateLocations();

    public abstract void removeLocationByGUID(String _guid);

    public abstract Location findLocationWithGUID(String guid);

    public abstract void addOrUpdateLocation(JSONObject _ld);

    public abstract List<Location> findLocationsMatching(String query);

    public abstract List<Location> findLocationsWithTheme(Theme t);

    public abstract List<Location> findLocationsWithThemes(List<Theme> ts);

    public abstract int nlocations();

    private int loading = 0;

}
