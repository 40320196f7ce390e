/*
 * Shows the departures of one bus line, as passed from ActivityHIBus, at every stop of the Bus
 * Schedule theme from the chosen departure onwards, with each row titled with its stop. onCreate
 * reads the stop GUID, line name, sort key and event time from the intent, returning before the
 * layout is set if either of the first two is missing. It then builds the data and UI once;
 * nothing is rebuilt on resume. The rows are display-only: the adapter is not enabled, arrows are
 * hidden and no item click handler is defined.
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
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIBusDetail extends AbstractActivityHIDrawerBasic {
    public View uiView;
    public ListView uiListView;
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;
    
    String guid;
    String lineName;
    List<AbstractItem> items;
    Theme theme;
    /**
     * Stop named by the GUID extra; it is looked up and checked, but the rows come from every stop
     * of the theme.
     */
    LocationDB lineLocation;
    TabHIBus tab;
    /**
     * Used only in the section header text.
     */
    String selectedEventTime;
    /**
     * Lower bound on the sort key of listed departures; it is -1 when the extra is missing, so
     * then every entry that has a sort passes.
     */
    long selectedSort;
    
    private ITTAdapter listViewAdapter;
    /**
     * Set only as the last step of onCreate, after PostHelper.onCreate, so onDestroy releases
     * PostHelper only when onCreate got that far.
     */
    boolean _dereg;
    
    @Override
    public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        
        super.onCreate(_bundle);
        
        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        
        try {
            this.tab = (TabHIBus)AbstractTab.getCurrentTab();
            if (this.tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
                return;
            }
        } catch (ClassCastException x) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
        }
        
        this.guid = intent.getStringExtra("IKEY_LOCATION_GUID");
        // The GUID and line name are required; without them onCreate returns before setContentView
        // and before _dereg is set.
        if (this.guid == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED", "IKEY_LOCATION_GUID=", this.guid);
            return;
        }

        this.lineName = intent.getStringExtra("IKEY_LINE");
        if (this.lineName == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED", "IKEY_LINE=", this.lineName);
            return;
        }
        
        this.selectedSort = intent.getLongExtra("IKEY_SORT", -1L);
        this.selectedEventTime = intent.getStringExtra("IKEY_EVENT_TIME");

        setContentView(R.layout.hi_wrapper_list);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        
        _configureData();
        _configureUI();
        
        _configureDrawerData();
        _configureDrawerUI();
        
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        
        PostHelper.onCreate(this);
        
        this._dereg = true;
    }

    @Override
	protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        
		super.onPause();
	}

    @Override
	protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        
		super.onResume();
	}

	@Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        
        if (this._dereg) {
            PostHelper.onDestroy(this);
        }
        
        System.gc();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }
    
    /**
     * Also requires lineLocation, which _configureData resolves from the GUID extra.
     */
    @Override
    protected boolean isOK() {
        if (this.tab == null) {
            LogHelper.error(true, this, "isOK", "tab == null");
        } else if (this.theme == null) {
            LogHelper.error(true, this, "isOK", "theme == null");
        } else if (this.lineLocation == null) {
            LogHelper.error(true, this, "isOK", "lineLocation == null");
        } else {
            return true;
        }
        
        return false;
    }
    
    protected void _configureData() {
        this.theme = HIHelper.getThemeByTitle("Bus Schedule");
        if (this.theme == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Bus Schedule");
            return;
        }

        DAB.analyticsTrackGeneral("Bus Detail");
        DAB.analyticsTrackTheme(this.theme);
        
        // The list is made before the stop lookup, so a GUID that matches no location still leaves
        // an empty list, which _configureUI shows with its no-results message; a missing theme
        // leaves items null instead.
        this.items = new ArrayList();
        
        this.lineLocation = (LocationDB)HIHelper.getLocationByGUID(this.guid);
        if (this.lineLocation == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED", "this.lineLocation=", this.lineLocation, "guid=", this.guid);
            return;
        }
        
        // Green Shuttle Route is headed by its name alone; any other line L with event time T is
        // headed "L from T".
        String section_header = null;
        if (StringHelper.isSame(this.lineName, "Green Shuttle Route")) {
            section_header = "Green Shuttle Route";
        } else {
            section_header = this.lineName + " from " + this.selectedEventTime;
        }
        
        this.lineLocation.getInt("sort", -1);
        DateHelper.intizeYMDHM(new Date());
        
        // collect the stops of the selected line from the selected departure onwards
        for (Location location : HIHelper.getLocationsForTheme(this.theme)) {
            // A stop adds several rows if its schedule has more than one matching entry at or
            // after the selected sort.
            for (JSONObject d : HIScheduleItem.getEventSchedule(location, true)) {
                
                String eventTitle = ItemJSON.getString(d, "title", null);
                if (!StringHelper.isSame(eventTitle, this.lineName)) {
                    continue;
                }
                
                long sort = ItemJSON.getLong(d, "sort", -1L);
                // Entries without a sort are always dropped, even when no IKEY_SORT was passed.
                if (sort == -1L || sort < this.selectedSort) {
                    continue;
                }
                
                // The title is replaced on the new object nd, not on d, so the row shows the
                // stop's title while d keeps the line title that the match above compares against.
                JSONObject nd = new JSONObject();
                nd.putAll(d);
                ItemJSON.setString(nd, "title", location.getTitle());
                ItemJSON.setLong(nd, "sort", sort);
                
                this.items.add(new HIScheduleItem(nd));
            }
        }

        // Sorting before the header pass puts the header on the first departure in sorted order.
        HIScheduleItem.filterAndSortScheduleItems(this.items, null);

        // the first schedule item gets the section header
        for (AbstractItem item : this.items) {
            if (item instanceof HIScheduleItem) {
                ((HIScheduleItem)item).sectionHeader = section_header;
                break;
            }
        }
    }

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
            // enabled is set to false and arrows are hidden, which matches this screen defining no
            // uiListView_onItemClick handler.
            this.listViewAdapter.enabled = false;
            StandardGraphics graphics = new StandardGraphics();
            graphics.setIconHidden(true);
            graphics.setSummaryHidden(true);
            graphics.setDistanceHidden(false);
            graphics.setArrowHidden(true);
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
}
