/*
 * Adapts an item for tab lists by wrapping it in an ItemGeneric whose getString reads through to
 * the original item. For a location it sets a single-line summary cut at a word with a limit of
 * 120, and for an event it puts the event info on a line above that summary.
 */
package com.syvito.clients;

import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemGeneric;
import com.syvito.common.Location;
import com.syvito.helper.StringHelper;

public class NSItemAdapterForTab implements AbstractItemAdapter {
    @Override
    public AbstractItem adaptItem(AbstractItem item) {
        ItemGeneric ig = new ItemGeneric(item){
            @Override
            public String getString(String key, String otherwise) {
                return item.getString(key,otherwise);
            }

        };
        if (item instanceof Location) {
            Location location = (Location)item;
            ig.summary = StringHelper.truncateAtWord(location.getSummary(),120);
            ig.summary = ig.summary.replace('\n',' ');
            if (location.isEvent()) {
                ig.summary = location.getEventInfo()+'\n'+ig.summary;
            }
        }
        return ig;
    }
}
