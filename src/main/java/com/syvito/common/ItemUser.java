/*
 * Represents the device user as a list item. Its title is "You", its position is LL's shared user
 * location, and the remaining values are fixed or null. asList wraps a single new instance for
 * code that expects a list of items.
 */
package com.syvito.common;

import java.util.ArrayList;
import java.util.List;

public class ItemUser implements AbstractItem {

    public static List<ItemUser> asList() {
        List<ItemUser> items = new ArrayList<>();
        items.add(new ItemUser());
        return items;
    }

    @Override
    public String getTitle() {
        return "You";
    }

    @Override
    public LL getLL() {
        // Can be null until LL.setUserLocation has been called.
        return LL.getUserLocation();
    }

    @Override
    public Object getIconBitmap() {
        return null;
    }

    @Override
    public Object getImageBitmap() {
        return null;
    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public String getGUID() {
        return null;
    }

    @Override
    public String getDistanceToUserAsString() {
        return "there";
    }

    @Override
    public String getString(String key, String otherwise) {
        // Ignores the key and always returns the caller's default.
        return otherwise;
    }

}
