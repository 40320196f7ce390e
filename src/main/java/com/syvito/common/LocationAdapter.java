/*
 * Lets a Location be used wherever an AbstractItem is expected by forwarding each call to the
 * wrapped object. The one exception is getImageBitmap, which always returns null.
 */
package com.syvito.common;

/**
 * Exposes a Location as an AbstractItem by delegating to the wrapped Location.
 */

public class LocationAdapter implements AbstractItem {
    protected Location location;

    /**
     * There is no null check, so a null location makes every forwarding method throw
     * NullPointerException. getImageBitmap is unaffected.
     */
    public LocationAdapter(Location _location) {
        location = _location;
    }

    public Object getIconBitmap() {
        return location.getIconBitmap();
    }

    public Object getImageBitmap() {
        return null;
    }

    public String getTitle() {
        return location.getTitle();
    }

    public String getSummary() {
        return location.getSummary();
    }

    public String getContent() {
        return location.getContent();
    }

    public String getDistanceToUserAsString() {
        return location.getDistanceToUserAsString();
    }

    public String getGUID() {
        return location.getGUID();
    }

    public LL getLL() {
        return location.getLL();
    }

    public String getString(String key, String otherwise) {
        return location.getString(key, otherwise);
    }

}
