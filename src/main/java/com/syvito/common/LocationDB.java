/*
 * Keeps a database location's core columns in public fields that the caller fills, and answers the
 * Location getters from them. Every other key is read from the listing JSON that LocationManagerDB
 * returns for the guid. Because getD is overridden, the inherited JSON getters for addresses,
 * contacts and event days also go through the manager.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * A location loaded from the database: the core columns are held in fields, the full listing
 * JSON is read lazily (and cached) through the LocationManagerDB.
 */
public class LocationDB extends LocationJSON {

    public String ltype;
    public String title;
    public String event_start;
    public String event_end;
    public float lat;
    public float lon;
    public int flags;
    public List<String> theme_guids = new ArrayList<String>();

    private final String guid;
    private final LocationManagerDB manager;
    private String sectionHeader;

    public LocationDB(String _guid, LocationManagerDB _manager) {
        // No JSON is held by the superclass; getD supplies it instead.
        super(null);
        guid = _guid;
        manager = _manager;
    }

    /** the listing JSON, or an empty object when it can't be read */
    @Override
    public JSONObject getD() {
        JSONObject d = manager.getD(guid);
        return (d != null) ? d : new JSONObject();
    }

    public void setSectionHeader(String _sectionHeader) {
        sectionHeader = _sectionHeader;
    }

    public static void clearSectionHeaders(List<? extends Location> _locations) {
        if (_locations != null)
            for (Location l : _locations)
                if (l instanceof LocationDB)
                    ((LocationDB) l).setSectionHeader(null);
    }

    @Override
    public String getString(String key, String otherwise) {
        // _sectionHeader is a virtual key answered from the field, so list code reads a section
        // header through getString like any listing value.
        if (StringHelper.isSame(key, "_sectionHeader"))
            return (sectionHeader != null) ? sectionHeader : otherwise;
        return super.getString(key, otherwise);
    }

    @Override
    public String getGUID() { return guid; }

    @Override
    public String getTitle() { return title; }

    @Override
    public String ltype() { return ltype; }

    @Override
    public String getEventStart() { return event_start; }

    @Override
    public String getEventEnd() { return event_end; }

    /**
     * Built from the float columns on every call; this override means setLL has no effect on a
     * LocationDB.
     */
    @Override
    public LL getLL() { return new LL(lat, lon); }

    /**
     * The flags column is a bit set; each test masks one DB constant.
     */
    @Override
    public boolean isInaccurate() { return (flags & DB.FLAG_INACCURATE) != 0; }

    @Override
    public boolean isFeatured() { return (flags & DB.FLAG_FEATURED) != 0; }

    @Override
    public boolean isIgnoreInNearby() { return (flags & DB.FLAG_IGNORE_IN_NEARBY) != 0; }

    /**
     * Replacing the JSON themes list makes the inherited getThemes and hasTheme use this field.
     */
    @Override
    protected List<String> getThemeGUIDs() { return theme_guids; }
}
