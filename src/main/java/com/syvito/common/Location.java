/*
 * Declares what callers can ask of a location on top of AbstractItem: address parts, web links,
 * event timing, distances to the user or to another location, themes, and flags such as favourite,
 * featured or expired. The raw record is exposed by getD as a JSONObject, which ItemJSON's static
 * helpers can read by dotted key.
 */
package com.syvito.common;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * A location in the main location database.
 *
 * Location extends AbstractItem.
 */
public interface Location extends AbstractItem {

    String getAddressLong();

    String getAddressLong(String separator);

    String getAddressShort();

    String getBookingURL();

    String getContent();

    String getContentURL();

    /**
     * Gives access to the underlying JSONObject for values with no dedicated getter here.
     */
    JSONObject getD();

    double getDistanceToLocation();

    String getDistanceToLocationAsString();

    double getDistanceToUser();

    String getDistanceToUserAsString();

    String getEMail();

    String getEventDays();

    String getEventEnd();

    String getEventInfo();

    String getEventStart();

    String getEventStartForSort();

    String getEventStartFormatted();

    String getEventTimes();

    String getExtendedAddress();

    String getGUID();

    Object getIconBitmap();

    int getInt(String key, int otherwise);

    LL getLL();

    String getLocality();

    String getMenuURL();

    String getNeighbourhood();

    String getNeighbourhoodOrLocality();

    String getPDFURL();

    String getPhone();

    String getPhotosURL();

    String getPostalCode();

    String getRegionState();

    String getStreetAddress();

    String getSummary();

    Theme getTheme();

    List<Theme> getThemes();

    String getTitle();

    String getURL();

    boolean hasDistanceToLocation();

    boolean hasDistanceToUser();

    boolean hasPhotos();

    boolean hasTheme(Theme theme);

    boolean isEvent();

    /**
     * day is a plain int, and this interface does not fix its range.
     */
    boolean isEventOnDay(int day);

    boolean isExpired();

    boolean isFarFuture();

    boolean isFavorite();

    boolean isFeatured();

    boolean isIgnoreInNearby();

    boolean isInaccurate();

    boolean isLType(String type);

    String ltype();

    void scrubMemory();

    void setFavorite(boolean value);

    void updateDistanceLocation(Location l);

    void updateDistanceUser();

}
