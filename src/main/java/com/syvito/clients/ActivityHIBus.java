/*
 * Shows the bus schedule for one stop: the stop itself as the first row, then its upcoming
 * departures, with a section header above each part. Tapping the stop opens ActivityHIBusSelect,
 * and tapping a departure opens ActivityHIBusDetail with the stop GUID, line, event time and sort
 * key as extras. Data and UI are rebuilt on every onResume rather than in onCreate, so the tab's
 * selected GUID is read again each time the screen comes back. onPostLocationUpdated refreshes the
 * rows when the resolved stop changes. onDestroy clears the headers written onto the theme's stop
 * objects and resets the tab's selection.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIBus extends AbstractActivityHIDrawerBasic {
    public View uiView;
    public ListView uiListView;
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;
    
    /**
     * Rows for the adapter: the stop at index 0 followed by schedule items. A fresh list is made
     * on each resume, then refilled in place by _updateItems.
     */
    List<AbstractItem> items;
    Theme theme;
    /**
     * The stop being shown; it comes from HIHelper, and this class overwrites its section header,
     * which is why onDestroy clears the headers.
     */
    LocationDB location;
    
    TabHIBus tab;
    
    private ITTAdapter listViewAdapter;
    
    @Override
    public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        
        super.onCreate(_bundle);
        
        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        
        try {
            // An early return here still leads to onResume: with tab null, _updateLocation and
            // _updateItems do nothing, and _configureUI only logs because uiListView was never
            // bound.
            this.tab = (TabHIBus)AbstractTab.getCurrentTab();
            if (this.tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
                return;
            }
        } catch (ClassCastException x) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
        }

        setContentView(R.layout.hi_wrapper_list);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        
        PostHelper.onCreate(this);
    }
    
    @Override
	protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        
		super.onPause();
	}

    @Override
	protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        
        // Order matters: _configureData makes a new items list and resolves the theme, _updateData
        // fills that list for the current stop, and _configureUI wraps it in a new adapter.
        _configureData();
        
        _updateData();
        
        _configureUI();
        
        _configureDrawerData();
        _configureDrawerUI();
        
		super.onResume();
	}

	@Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        
        // _updateLocation writes headers onto the theme's stop objects; clearing them here keeps
        // those texts from showing wherever the same locations are listed.
        LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(this.theme));
        
        if (this.tab != null) {
            // With the selection reset, the next time this screen is built _updateLocation falls
            // back to the nearest stop.
            this.tab.setSelectedBusLocationGUID(null);
        }
        
        System.gc();

        super.onDestroy();
        
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }
    
    @Override
    protected boolean isOK() {
        // True only when both the tab and the theme were resolved; the first missing one is
        // logged.
        if (this.tab == null) {
            LogHelper.error(true, this, "isOK", "tab == null");
        } else if (this.theme == null) {
            LogHelper.error(true, this, "isOK", "theme == null");
        } else {
            return true;
        }
        
        return false;
    }
    
    public void uiListView_onItemClick(ListView _listView, Object _item) {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
        
        // The Location row is the stop at index 0, so tapping it opens ActivityHIBusSelect with no
        // extras; this screen reads the tab's selected GUID again in onResume.
        if (_item instanceof Location) {
            Intent intent = new Intent();
            intent.setClass(this, ActivityHIBusSelect.class);
            startActivity(intent);
        } else if (_item instanceof HIScheduleItem) {
            HIScheduleItem hiItem = (HIScheduleItem)_item;
            JSONObject d = hiItem.getD();
            Intent intent = new Intent();
            intent.putExtra("IKEY_LOCATION_GUID", this.location.getGUID());
            intent.putExtra("IKEY_LINE", hiItem.getTitle());
            intent.putExtra("IKEY_EVENT_TIME", hiItem.getString("event_times", ""));
            // The sort falls back to -1 when the entry has none, and ActivityHIBusDetail keeps
            // only departures whose sort is at least this value.
            intent.putExtra("IKEY_SORT", ItemJSON.getLong(d, "sort", -1L));
            intent.setClass(this, ActivityHIBusDetail.class);
            startActivity(intent);
        } else {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
        }
    }
    
    /**
     * Runs on each resume, so the analytics calls fire every time the screen comes back. If the
     * theme is missing, it returns before replacing items, leaving the previous list, or null on
     * the first resume, which _configureUI then logs.
     */
    protected void _configureData() {
        this.theme = HIHelper.getThemeByTitle("Bus Schedule");
        if (this.theme == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Bus Schedule");
            return;
        }
        
        DAB.analyticsTrackGeneral("Bus");
        DAB.analyticsTrackTheme(this.theme);
        
        this.items = new ArrayList();
        
    }
    
    protected void _updateData() {
        _updateLocation();
        _updateItems();
    }
    
    protected void _updateLocation() {
        if (this.tab == null || this.theme == null) {
            return;
        }
        
        String guid = this.tab.getSelectedBusLocationGUID();
        if (guid == null) {
            // no stop chosen yet: default to the nearest one
            List<Location> locations = new ArrayList();
            // The theme's locations are copied so the sort reorders only this local list, whose
            // first entry is taken as the nearest stop; with no locations, this.location keeps its
            // earlier value.
            locations.addAll(HIHelper.getLocationsForTheme(this.theme));
            LocationHelper.sortByDistanceTitle(locations);
            if (locations.size() > 0) {
                this.location = (LocationDB)locations.get(0);
                this.location.setSectionHeader(Translations.translate("Please select your bus stop", "lHISelectYourStop"));
            }
        } else {
            // A GUID that matches no location leaves this.location null, which is logged below and
            // stops _updateItems from running.
            this.location = (LocationDB)HIHelper.getLocationByGUID(guid);
            if (this.location != null) {
                this.location.setSectionHeader(Translations.translate("Your selected bus stop is:", "lHIYourSelectedBusStop"));
            }
        }
        
        if (this.location == null) {
            LogHelper.error(true, this, "unexpected no lineLocation");
        }
    }

    protected void _updateItems() {
        if (this.tab == null || this.location == null || this.theme == null) {
            return;
        }

        this.items.clear();
        
        // The hour is read once, so every entry in this pass is judged against the same hour. At 6
        // or 23, Green Shuttle Route entries are dropped; from 7 through 22 they are kept.
        int hourOfDay = DateHelper.getHour(null);
        
        for (JSONObject d : HIScheduleItem.getEventSchedule(this.location, true)) {
            // the Green Shuttle Route is only listed between 7 and 23 o'clock
            if (hourOfDay < 7 || hourOfDay >= 23) {
                String line = ItemJSON.getString(d, "title", null);
                if (StringHelper.isSame(line, "Green Shuttle Route")) {
                    continue;
                }
            }
            this.items.add(new HIScheduleItem(d, true));
        }
        
        HIScheduleItem.filterAndSortScheduleItems(this.items, null);

        // the first schedule item gets the section header
            for (AbstractItem item : this.items) {
                if (item instanceof HIScheduleItem) {
                    ((HIScheduleItem)item).sectionHeader = Translations.translate("The next bus is timetabled to depart at:", "lHINextBusDeparts");
                
                    break;
                }
            }

        // The stop is inserted after the filter and sort, so it always stays the first row and the
        // header pass above never reaches it.
        this.items.add(0, this.location);
    }

    /**
     * Builds a new adapter on each call, which happens on every resume. Distance is shown here,
     * unlike on the announcements list, and the holder gets the theme's icon as its default.
     */
    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, this.uiView);

        if (this.uiListView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
        } else if (this.theme == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
        } else if (this.items == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
        } else {
            this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, this.items, null);
            StandardGraphics graphics = new StandardGraphics();
            graphics.setIconHidden(true);
            graphics.setSummaryHidden(true);
            graphics.setDistanceHidden(false);
            graphics.setStyled(false);
            this.listViewAdapter.setStandardGraphics(graphics);
            
            HIHolder holder = new HIHolder();
            holder.setDefaultIcon(HIHelper.iconForItem(this.theme));
            
            this.listViewAdapter.setStandardHolder(holder);
            this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
            this.uiListView.setAdapter(this.listViewAdapter);
            
            HIHelper.setNavTitle(this, this.uiNavTitle, this.theme);
            HIHelper.setNavIcon(this, this.uiNavIcon, this.theme);
        }
    }

    public void onPostLocationUpdated(Intent _intent) {
        // Does nothing until a first resume has built a stop and an adapter.
        if (this.location == null || this.listViewAdapter == null) {
            return;
        }
        String old_guid = this.location.getGUID();
        _updateLocation();
        // Rows are rebuilt only when the resolved stop has a different GUID. With no stop
        // selected, moving so that another stop becomes nearest refills the list; a selected GUID
        // resolves to the same stop, and nothing is redrawn. _updateLocation still rewrites the
        // stop's header either way.
        if (this.location != null && !StringHelper.isSame(old_guid, this.location.getGUID())) {
            _updateItems();
            // The adapter already holds this same list, cleared and refilled in place, so
            // invalidating it is enough to redraw the rows.
            this.listViewAdapter.notifyDataSetInvalidated();
        }
    }

}
