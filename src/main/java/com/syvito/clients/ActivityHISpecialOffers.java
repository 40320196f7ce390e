/*
 * Lists the special offers. _configureData finds the theme titled "Special Offers", keeps that
 * theme's LocationDB entries whose event end has not passed, and sorts them. _configureUI then
 * shows that list through an ITTAdapter under the theme's title. onCreate binds the
 * hi_wrapper_list views and runs data setup before UI setup, since the UI step needs the filtered
 * list. A missing theme leaves locations null, so the list is never built and only errors are
 * logged. Tapping a Location row opens it with HIHelper.goListing.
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
import java.util.List;

public class ActivityHISpecialOffers extends AbstractActivityHIDrawerBasic {
    /**
     * Serves both as the title used to find the theme and as the analytics label.
     */
    public static final String THEME_NAME = "Special Offers";

    /*
     * DATA VIEWS
     */

    TabHISpecialOffers  tab;
    Theme theme;
    /**
     * Stays null unless the theme was found. _configureUI treats null as the signal to skip
     * building the list.
     */
    List<LocationDB> locations;

    /*
     * UI VIEWS
     */

    public View uiView;
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;
    public ListView uiListView;


    /*
     * LIFECYCLE
     */

    @Override
    public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);
        Intent intent = this.getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        //
        try {
            // The current tab must be a TabHISpecialOffers. A null tab ends onCreate before the
            // layout is set.
            this.tab = ((TabHISpecialOffers)AbstractTab.getCurrentTab());
            if (tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
                return;
            }
        }
        catch (ClassCastException x) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
        }
        //
        this.setContentView(R.layout.hi_wrapper_list);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        //
        this._configureData();
        this._configureUI();
        this._configureDrawerData();
        this._configureDrawerUI();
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

    /*
     * TABBAR UI CALLBACK
     */

    public void uiListView_onItemClick(ListView _listView, Object _item) {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
        // Only Location rows open a listing; other items are logged and ignored.
        if ((_item instanceof Location) == false) {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
            return;
        }
        HIHelper.goListing(this, (Location)_item, false);
    }




    /**
     * Built in _configureUI only when the list view and locations are both present.
     */
    private ITTAdapter listViewAdapter;


    /*
     * basic data
     */

    protected void _configureData() {
        this.theme = HIHelper.getThemeByTitle(THEME_NAME);
        if (theme == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", THEME_NAME);
            return;
        }
        DAB.analyticsTrackGeneral(THEME_NAME);
        DAB.analyticsTrackTheme(theme);
        //
        // We only want to get the LocationsDB instances associated with the theme
        // And we only return locations whose event_end has not passed
        //
        String today = DateHelper.isoFormatDate(null);
        this.locations = new ArrayList<LocationDB>();
        for (Location l : HIHelper.getLocationsForTheme(theme)) {
            // Entries that are not LocationDB are skipped whatever their dates.
            if (l instanceof LocationDB) {
                String event_end = l.getEventEnd();
                if (StringHelper.isNotEmpty(event_end) && event_end.compareTo(today) < 0) {
                    continue;
                }
                locations.add((LocationDB)l);
            }
        }
        // Sorting happens in place before the adapter receives the list, so rows appear in this
        // order.
        LocationHelper.sortByStartFeaturedDistanceTitle(locations);
    }

    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, uiView);
        if (uiListView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
        }
        else if (locations == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
        }
        else {
            this.listViewAdapter = new ITTAdapter(R.layout.hi_item, this, locations, null);
            StandardGraphics graphics = new StandardGraphics();
            graphics.setIconHidden(false);
            graphics.setSummaryHidden(true);
            // Distance and summary are hidden for offer rows, while icons stay visible.
            graphics.setDistanceHidden(true);
            graphics.setStyled(false);
            listViewAdapter.setStandardGraphics(graphics);
            listViewAdapter.setStandardHolder(new HIHolder());
            listViewAdapter.setNoResultsMessage("There are currently no Special Offers");
            uiListView.setAdapter(listViewAdapter);
            // theme cannot be null here. locations is only assigned after the theme was found, so
            // passing the locations check implies a theme.
            if (uiNavTitle != null) {
                uiNavTitle.setText(theme.getTitle());
            }
            HIHelper.setNavTitle(this, uiNavTitle, theme);
            HIHelper.setNavIcon(this, uiNavIcon, "");
        }
    }


}
