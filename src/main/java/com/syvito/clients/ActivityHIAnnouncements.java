/*
 * Lists the announcements of the Announcements theme whose start date has been reached, grouped
 * under one header per start date, and opens a listing when a row is tapped. onCreate resolves the
 * current tab, sets the layout, and binds views and handlers through UIHelper. It then builds the
 * data before the UI, because _configureUI wraps the list that _configureData fills. The data is
 * built once per creation, not again on resume. Saved state is restored last, and
 * PostHelper.onCreate pairs with PostHelper.onDestroy in onDestroy.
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
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityHIAnnouncements extends AbstractActivityHIDrawerBasic {
    public static final String THEME_NAME = "Announcements";
    
    public View uiView;
    public ListView uiListView;
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;
    
    /**
     * Filtered, sorted announcements that the adapter shows directly; it stays null when the theme
     * is missing, and _configureUI then builds no adapter.
     */
    List<LocationDB> locations;
    Theme theme;
    private ITTAdapter listViewAdapter;
    TabHIAnnouncements tab;

    @Override
    public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        
        super.onCreate(_bundle);
        
        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        
        try {
            // A null tab returns before setContentView, leaving the screen without its layout; a
            // tab of another type is only logged, so setup carries on with tab still null.
            this.tab = (TabHIAnnouncements)AbstractTab.getCurrentTab();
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

        // Data must come first: _configureUI checks locations and returns without an adapter if it
        // is still null.
        _configureData();
        _configureUI();
        
        _configureDrawerData();
        _configureDrawerUI();
        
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
        
		super.onResume();
	}

	@Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        
        System.gc();
        
        super.onDestroy();
        
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    /**
     * Handles a tap on a list row; every row built in _configureData is a LocationDB, so any other
     * type is only logged and ignored.
     */
    public void uiListView_onItemClick(ListView _listView, Object _item) {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
        
        if (!(_item instanceof Location)) {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
            return;
        }

        HIHelper.goListing(this, (Location)_item, false);
    }
    
    protected void _configureData() {
        this.theme = HIHelper.getThemeByTitle(THEME_NAME);
        if (this.theme == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", THEME_NAME);
            return;
        }

        // Start dates are compared as strings against todayISO, which orders them correctly only
        // while both use the same year-month-day layout. A start whose first ten characters equal
        // todayISO compares as 0 and is kept; one a day later compares above 0 and is skipped.
        String todayISO = DateHelper.isoFormatDate(null);

        // only announcements that have already started
        this.locations = new ArrayList();
        for (Location location : HIHelper.getLocationsForTheme(this.theme)) {
            if (!(location instanceof LocationDB)) {
                continue;
            }
            String event_start = location.getEventStart();
            if (StringHelper.isEmpty(event_start)) {
                continue;
            }
            // Only the date part of the start is compared, so a start with a time part on today's
            // date is listed too.
            if (event_start.substring(0, Math.min(10, event_start.length())).compareTo(todayISO) <= 0) {
                this.locations.add((LocationDB)location);
            }
        }
        
        // The header pass below sets a header only where the formatted date differs from the last
        // header, so entries sharing a start date must already sit next to each other after this
        // sort.
        LocationHelper.sortByStartFeaturedDistanceTitle(this.locations);
        
        // one section header per distinct start date
        String currDate = null;
        // Example: start dates A, A, B give headers on the first and third entries only. An
        // unparsable start is skipped without resetting currDate, so the next entry with the same
        // date as the last header gets none.
        for (LocationDB location : this.locations) {
            Date d = DateHelper.parseIsoDate(location.getEventStart());
            if (d == null) {
                continue;
            }
            String date = DateHelper.formatDateAustralia(d);
            if (StringHelper.isSame(currDate, date)) {
                continue;
            }
            currDate = date;
            location.setSectionHeader(currDate);
        }
    }

    /**
     * The background is set up before the null checks, so it appears even when no list can be
     * built.
     */
    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, this.uiView);
        
        if (this.uiListView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
            return;
        }
        if (this.locations == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
            return;
        }
        
        this.listViewAdapter = new ITTAdapter(R.layout.hi_item, ActivityHIAnnouncements.this, this.locations, null);
        StandardGraphics graphics = new StandardGraphics();
        // Icon, summary and distance are hidden for these rows; the no-results message covers an
        // empty list, such as when no announcement has started yet.
        graphics.setIconHidden(true);
        graphics.setSummaryHidden(true);
        graphics.setDistanceHidden(true);
        graphics.setStyled(false);
        this.listViewAdapter.setStandardGraphics(graphics);
        this.listViewAdapter.setStandardHolder(new HIHolder());
        this.listViewAdapter.setNoResultsMessage("There are currently no announcements");
        this.uiListView.setAdapter(this.listViewAdapter);
        
        HIHelper.setNavTitle(this, this.uiNavTitle, this.theme);
        HIHelper.setNavIcon(this, this.uiNavIcon, this.theme);
    }

}
