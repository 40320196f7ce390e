/*
 * Wraps one listing JSON object and answers the Location interface from its keys, with value
 * turning empty strings into null. Event dates are ISO strings read with DateHelper, which treats
 * a null date as today. Distances are not computed on read: updateDistanceUser and
 * updateDistanceLocation store them in fields, which the getters and LocationHelper's comparators
 * then read, with -1 meaning not yet known. Every key read here goes through getD, so a subclass
 * can change where the data comes from by overriding it.
 */
package com.syvito.common;

import com.syvito.helper.DateHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

/**
 * A location read from its listing JSON (guid, title, ltype, themes[], lat, lon, event_start,
 * event_end, inaccurate, featured, ignore_in_nearby, address and contact keys ...)
 */
public class LocationJSON extends ItemJSON implements Location {

    /** events starting more than this many days ahead are "far future" */
    static final int FAR_FUTURE_DAYS = 30;

    /**
     * A position set through setLL; while it is null, the position comes from the JSON.
     */
    private LL ll;
    /**
     * -1 until updateDistanceUser runs; formatDistance turns that into null.
     */
    private double distanceToUser = -1;
    private double distanceToLocation = -1;

    public LocationJSON(JSONObject _d) {
        super(_d);
    }

    /** the location's position; a null leaves the listing's lat/lon */
    public void setLL(LL _ll) {
        ll = _ll;
    }

    @Override
    public LL getLL() {
        // A missing lat or lon reads as 0, so such a listing sits at 0, 0 rather than having no
        // position.
        return (ll != null) ? ll : new LL(ItemJSON.getDouble(getD(), "lat", 0), ItemJSON.getDouble(getD(), "lon", 0));
    }

    /** the listing key as a string, null when missing or empty */
    protected String value(String _key) {
        return StringHelper.nulled(ItemJSON.getString(getD(), _key, null));
    }

    @Override
    public String getString(String key, String otherwise) {
        return ItemJSON.getString(getD(), key, otherwise);
    }

    @Override
    public int getInt(String key, int otherwise) {
        return ItemJSON.getInt(getD(), key, otherwise);
    }

    /**
     * A missing or empty ltype counts as an ordinary listing.
     */
    public String ltype() { return StringHelper.unnulled(value("ltype"), AbstractDAB.LTYPE_LISTING); }

    public boolean isLType(String type) { return StringHelper.isSame(ltype(), type); }

    public String getStreetAddress() { return value("street_address"); }

    public String getExtendedAddress() { return value("extended_address"); }

    public String getLocality() { return value("locality"); }

    public String getRegionState() { return value("region_state"); }

    public String getPostalCode() { return value("postal_code"); }

    public String getNeighbourhood() { return value("neighbourhood"); }

    public String getNeighbourhoodOrLocality() { return (getNeighbourhood() != null) ? getNeighbourhood() : getLocality(); }

    public String getAddressShort() { return getStreetAddress(); }

    public String getAddressLong() { return getAddressLong(", "); }

    /** the non-empty address parts joined by _separator, null when there are none */
    public String getAddressLong(String _separator) {
        List<String> parts = new ArrayList<String>();
        for (String part : new String[] { getStreetAddress(), getExtendedAddress(), getLocality(), getRegionState(), getPostalCode() })
            if (StringHelper.isNotEmpty(part))
                parts.add(part);
        // With only street and postal code set, the result is street, separator, postal code;
        // empty parts are skipped, so separators are never doubled.
        return parts.isEmpty() ? null : StringHelper.join(parts, _separator);
    }

    public String getPhone() { return value("phone"); }

    public String getEMail() { return value("email"); }

    public String getURL() { return value("url"); }

    public String getBookingURL() { return value("booking_url"); }

    public String getMenuURL() { return value("menu_url"); }

    public String getPDFURL() { return value("pdf_url"); }

    public String getPhotosURL() { return value("photos_url"); }

    public String getContentURL() { return value("content_url"); }

    public boolean hasPhotos() { return getPhotosURL() != null; }

    public String getEventStart() { return value("event_start"); }

    public String getEventEnd() { return value("event_end"); }

    public String getEventDays() { return value("event_days"); }

    public String getEventTimes() { return value("event_times"); }

    public String getEventInfo() { return value("event_info"); }

    /** events sort by start; everything else after them */
    public String getEventStartForSort() { return StringHelper.unnulled(getEventStart(), "9999-99-99"); }

    /** the start and end dates, day first */
    public String getEventStartFormatted() {
        // Without a readable start the result is null, even when an end is set.
        Date start = DateHelper.parseIsoDate(getEventStart());
        if (start == null)
            return null;
        Date end = DateHelper.parseIsoDate(getEventEnd());
        String s = DateHelper.formatDateAustralia(start);
        // A missing end, or one on the start's day, shows a single date; otherwise both dd/MM/yyyy
        // dates are joined by " - ".
        return ((end == null) || DateHelper.isSameDate(start, end)) ? s : s + " - " + DateHelper.formatDateAustralia(end);
    }

    public boolean isEvent() { return isLType(AbstractDAB.LTYPE_EVENT); }

    /** _day is an ISO weekday (1 = Monday); no event_days means every day */
    public boolean isEventOnDay(int day) {
        String days = getEventDays();
        // Each weekday is one digit in event_days: day 3 looks for '3', so "135" matches Wednesday
        // but not Tuesday.
        return (days == null) || (days.indexOf((char) ('0' + day)) != -1);
    }

    /** an event whose end (or start) is before today */
    public boolean isExpired() {
        // The end falls back to the start; with a null second date isDateBeforeDate compares
        // against today, so an event ending today is not yet expired.
        Date end = DateHelper.parseIsoDate(StringHelper.unnulled(getEventEnd(), getEventStart()));
        return (end != null) && DateHelper.isDateBeforeDate(end, null);
    }

    public boolean isFarFuture() {
        Date start = DateHelper.parseIsoDate(getEventStart());
        // Far future only when the start's day is strictly after the day 30 days from now; a start
        // exactly 30 days ahead is not.
        return (start != null) && DateHelper.isDateBeforeDate(DateHelper.addDays(null, FAR_FUTURE_DAYS), start);
    }

    public boolean isFeatured() { return ItemJSON.getBoolean(getD(), "featured", false); }

    public boolean isInaccurate() { return ItemJSON.getBoolean(getD(), "inaccurate", false); }

    public boolean isIgnoreInNearby() { return ItemJSON.getBoolean(getD(), "ignore_in_nearby", false); }

    /**
     * Favourites are kept by AnnotationManager, not in the listing JSON.
     */
    public boolean isFavorite() { return AnnotationManager.instance().isFavorite(this); }

    public void setFavorite(boolean value) { AnnotationManager.instance().setFavorite(this, value); }

    /** the guids of the location's themes */
    protected List<String> getThemeGUIDs() {
        List<String> guids = new ArrayList<String>();
        JSONArray themes = ItemJSON.getJSONArray(getD(), "themes");
        // A missing themes array gives an empty list.
        for (int ti = 0; (themes != null) && (ti < themes.length()); ti++)
            guids.add(ItemJSON.getString(themes, ti, ""));
        return guids;
    }

    public List<Theme> getThemes() {
        List<Theme> themes = new ArrayList<Theme>();
        for (String guid : getThemeGUIDs()) {
            // Guids with no matching theme are dropped, so getThemes can be shorter than
            // getThemeGUIDs.
            Theme t = ThemeManagerDB.instance().getThemeByGUID(guid);
            if (t != null)
                themes.add(t);
        }
        return themes;
    }

    public Theme getTheme() {
        List<Theme> themes = getThemes();
        // The first resolved theme, or null when none resolve.
        return themes.isEmpty() ? null : themes.get(0);
    }

    public boolean hasTheme(Theme theme) {
        // Compares guids only, so a theme the manager can't resolve still counts here.
        return (theme != null) && getThemeGUIDs().contains(theme.getGUID());
    }

    public void updateDistanceUser() {
        distanceToUser = LL.computeDistanceBetween(LL.getUserLocation(), getLL());
    }

    public void updateDistanceLocation(Location l) {
        // A null location resets the distance to -1.
        distanceToLocation = (l == null) ? -1 : LL.computeDistanceBetween(l.getLL(), getLL());
    }

    public boolean hasDistanceToUser() { return distanceToUser >= 0; }

    public double getDistanceToUser() { return distanceToUser; }

    public boolean hasDistanceToLocation() { return distanceToLocation >= 0; }

    public double getDistanceToLocation() { return distanceToLocation; }

    private static String formatDistance(double _metres) {
        if (_metres < 0)
            return null;
        // Imperial is used whenever there is no LocationManager or it isn't metric.
        return (LocationManager.instance() != null) && LocationManager.instance().isMetric()
            ? NumberHelper.distanceAsMetric(_metres)
            : NumberHelper.distanceAsImperial(_metres);
    }

    @Override
    public String getDistanceToUserAsString() { return formatDistance(distanceToUser); }

    public String getDistanceToLocationAsString() { return formatDistance(distanceToLocation); }

    public void scrubMemory() {
        // Clears the icon and image bitmaps held for this item; the JSON data stays.
        setIconBitmap(null);
        setImageBitmap(null);
    }

}
