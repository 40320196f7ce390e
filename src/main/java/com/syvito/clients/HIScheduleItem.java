/*
 * Wraps schedule entries held as JSON, adds derived keys for display, and supplies static helpers
 * that select and order a location's events and a list of route items. getString answers a few
 * synthetic keys from other fields or from local state before it falls back to the JSON data.
 * getEventSchedule drops past entries and stamps each kept entry with a numeric sort key.
 * filterAndSortScheduleItems removes items for other routes and orders the rest with
 * ScheduleItemComparator.
 */
package com.syvito.clients;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.helper.DateHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

public class HIScheduleItem extends ItemJSON {

    protected String sectionHeader = null;
    protected boolean isBus = false;

    //----------------------------------------------------------------------------
    public HIScheduleItem(JSONObject _d) {
        super(_d);
    }
    //----------------------------------------------------------------------------
    public HIScheduleItem(JSONObject _d, boolean _isBus) {
        super(_d);
        isBus = _isBus;
    }
    @Override
    public String getString(String key, String otherwise) {
        String s = null;
        if (StringHelper.isSame(key,"_annotation"))
            s = getString("event_times",null);
        else if (StringHelper.isSame(key,"_annotationColor") && isBus) {
            String title = getTitle();
            if (StringHelper.isSame(title,"Green Shuttle Route"))
                s = "#408000";
            else if (StringHelper.isSame(title,"Orange Shuttle Route"))
                s = "#FF8C00";
            else if (StringHelper.isSame(title,"Purple Shuttle Route"))
                s = "#800080";
        }
        else if (StringHelper.isSame(key,"_sectionHeader"))
            s = sectionHeader;
        else
            s = getString(getD(),key,otherwise);
        return (s != null) ? s : otherwise;
    }
    public void setSectionHeader(String _sectionHeader) {
        sectionHeader = _sectionHeader;
    }
    //----------------------------------------------------------------------------
    public static List<JSONObject> getEventSchedule(Location _location, boolean _filterThePast) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONArray eventds = ItemJSON.getJSONArray(_location.getD(),"event_schedule");
        if (eventds!=null) {
            Date nowDate = new Date();
            long nowYMD = DateHelper.intizeYMD(nowDate);
            long nowHM = DateHelper.intizeHM(nowDate);
            // Sort keys shift the day value left by four decimal digits and add the time, so a
            // time of 1430 on day value D gives D*10000+1430, and keys order by day and then by
            // time.
            long nowYMDHM = (nowYMD*100L)*100L+nowHM;
            for (JSONObject eventd : ItemJSON.iterateJSONObject(eventds)) {
                long itemYMD;
                String itemDate = ItemJSON.getString(eventd,"event_start",null);
                // Entries without event_start are treated as today.
                if (itemDate==null)
                    itemYMD = DateHelper.intizeYMD(nowDate);
                else {
                    Date itemDate2 = DateHelper.parseIsoDate(itemDate);
                    itemYMD = DateHelper.intizeYMD(itemDate2);
                }
                long isort;
                int itemHM = ItemJSON.getInt(eventd,"event_time",0);
                // An event_time of 0 means the entry has no time: such entries are kept from today
                // on and keyed at the start of their day, and past days are dropped even when
                // _filterThePast is false.
                if (itemHM==0) {
                    if (itemYMD>=nowYMD) {
                        isort = (itemYMD*100L)*100L;
                    } else {
                        continue; // skip
                    }
                } else {
                    long itemYMDHM = (itemYMD*100L)*100L+itemHM;
                    if (itemYMDHM>=nowYMDHM||(!_filterThePast))  {
                        isort = itemYMDHM;
                    } else {
                        continue; // skip
                    }
                }
                // Writes the key into the source JSON object itself; the returned list keeps the
                // source order and is not sorted here.
                ItemJSON.setLong(eventd,"sort",isort);
                items.add(eventd);
            }
        }
        return items;
    }
    //----------------------------------------------------------------------------
    public static class ScheduleItemComparator implements Comparator {
        @Override
        public int compare(Object _l,Object _r) {
            int i;
            if (_l instanceof HIScheduleItem) {
                if (!(_r instanceof HIScheduleItem))
                    return 1;
                HIScheduleItem l = (HIScheduleItem)_l;
                HIScheduleItem r = (HIScheduleItem)_r;
                i = l.getInt("event_time",0)-r.getInt("event_time",0);
                if (i!=0)
                    return i;
            } else if (_r instanceof HIScheduleItem)
                return -1;
            AbstractItem l = (AbstractItem)_l;
            AbstractItem r = (AbstractItem)_r;
            i = StringHelper.compareToIgnoreCase(l.getTitle(),r.getTitle());
            return i;
        }
        @Override
        public boolean equals(Object _a) {
            return super.equals(_a);
        }
    }
    //----------------------------------------------------------------------------
    public static void filterAndSortScheduleItems(List<AbstractItem> _items, String _line) {
        // Remove "not matching route items" and sort the rest
        if (_items!=null) {
            // Removals are collected first because removing from _items inside the for-each loop
            // would fail. With an empty _line nothing is removed, and items that are not schedule
            // items are always kept.
            List<AbstractItem> removes = new ArrayList<AbstractItem>();
            for (AbstractItem item: _items)
                if (item instanceof HIScheduleItem&&StringHelper.isNotEmpty(_line)&&!StringHelper.isSame(_line,item.getTitle()))
                    removes.add(item);
            _items.removeAll(removes);
            Collections.sort(_items,new ScheduleItemComparator());
        }
    }
    //----------------------------------------------------------------------------
    static int comparatorTime() {
        Date d = new Date();
        // Current local time as hours times 100 plus minutes, so 14:05 gives 1405.
        return d.getHours()*100+d.getMinutes();
    }
}
