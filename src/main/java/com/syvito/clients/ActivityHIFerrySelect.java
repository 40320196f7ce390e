/*
 * Lists the ferry stops, one per distinct title, for the user to pick a departure point. A tap
 * stores the chosen location's GUID in the shared TabHIFerry and finishes, so ActivityHIFerry
 * reads the GUID on its next resume. Data and list are built once in onCreate, and onResume does
 * not refresh them.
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
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;

public class ActivityHIFerrySelect extends AbstractActivityHIDrawerBasic {

    // ----------------
    // instance members
    // ----------------
    
  	  public ListView       uiListView;
      private ITTAdapter    listViewAdapter;
      
      public View           uiNavView;
      public ImageButton    uiOpenCloseButton;
      public TextView       uiNavTitle;
      public ImageView      uiNavIcon;
      
      public View           uiView;
      
      Theme                 theme;
      /**
       * One location per title, sorted by distance then title; null if the Ferry Schedule theme is
       * missing.
       */
      ArrayList<Location>   locations;
      
      /**
       * Carries the chosen GUID back to ActivityHIFerry.
       */
      TabHIFerry            tab;

      // -------------------
      // framework overrides
      // -------------------

      /** Called when the activity is first created. */
      @Override
      public void onCreate(Bundle _bundle) {
        
        // init required services and super
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);
        
        // access intent        
        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        
        // activity can only operate with the tab
        try {
          // A null tab returns early before any layout or data is set.
          this.tab = (TabHIFerry) AbstractTab.getCurrentTab();
          if(this.tab == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
            return;
          }
        } catch(ClassCastException x) {
          LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
        }        
      
        // setup the UI
        setContentView(R.layout.hi_wrapper_list);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        // Data is built before the UI because _configureUI needs the locations list.
        _configureData();
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();
        
        // keep this after we've setup the view controller, data, menu etc
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        
        // allow post framework to configure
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
        // No refresh here; the list stays as built in onCreate.
        super.onResume();
      }

      @Override
      protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        // Unlike the other ferry screens, section headers and the tab's GUID are left as they are
        // here.
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
      }
      
      @Override
      protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);        
      }

      // -------------------
      // UI control handlers
      // -------------------
      
      public void uiListView_onItemClick(ListView _listView, Object _item) {
        // Only Location rows are expected; any other type is logged and the screen stays open.
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
        // is it a location?
        if(_item instanceof Location) {
          // update the selected location
          this.tab.setSelectedFerryLocationGUID(((Location)_item).getGUID());
          // drop out of this screen
          this.finish();
        }
        else {
          // this should not happen - the items are only locations
          LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
        }
      }

      // ------------------
      // internal overrides
      // ------------------
      
      protected void _configureData() {
        // A missing theme leaves locations null, so _configureUI logs it and attaches no adapter.
        this.theme = HIHelper.getThemeByTitle("Ferry Schedule");
        if(this.theme != null) {
          // track
          DAB.analyticsTrackGeneral("Ferry Select");
          DAB.analyticsTrackTheme(this.theme);
          // keep one location per title
          HashSet<String> titles = new HashSet<String>();
          this.locations = new ArrayList<Location>();
          // Deduplication happens before sorting, so the first record per title in the order
          // HIHelper returns them is kept: of two records titled "Pier A", only the first appears.
          for(Location l : HIHelper.getLocationsForTheme(this.theme)) {
            if(!titles.contains(l.getTitle())) {
              titles.add(l.getTitle());
              this.locations.add(l);
            }
          }
          // sort
          LocationHelper.sortByDistanceTitle(this.locations);
          // clear section headers
          LocationDB.clearSectionHeaders(this.locations);
          // and add header
          for(Location l : this.locations) {
            // Headers are cleared first so that only the first LocationDB after sorting shows
            // "Select your stop"; this also drops headers the list screen set on the same objects.
            if(l instanceof LocationDB) {
              ((LocationDB)l).setSectionHeader(Translations.translate("Select your stop:", "lHISelectYourStop"));
              break;
            }
          }
        }
        else {
          LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Ferry Schedule");
        }
      }
      
      protected void _configureUI () {
        // setup background view
        HIHelper.setupBackgroundView(this, this.uiView);
        // update the UI with locations
        if(this.uiListView == null) {
          LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");              
        }
        else if(this.theme == null) {
          LogHelper.error(true, this, "_configureUI", "unexpected theme=null");              
        }
        else if(this.locations == null) {
          LogHelper.error(true, this, "_configureUI", "unexpected locations=null");              
        }
        else {
          // setup adapters
          this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, this.locations, null);
          // set graphics
          StandardGraphics graphics = new StandardGraphics();
          graphics.setIconHidden(true);
          graphics.setSummaryHidden(true);
          // Distance is hidden here, unlike on the list and detail screens.
          graphics.setDistanceHidden(true);
          graphics.setStyled(false);
          this.listViewAdapter.setStandardGraphics(graphics);
          // set default icons
          HIHolder holder = new HIHolder();
          holder.setDefaultIcon(HIHelper.iconForItem(this.theme));
          this.listViewAdapter.setStandardHolder(holder);
          // no results message
          this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
          // hook up adapters
          this.uiListView.setAdapter(this.listViewAdapter);
          // update the nav title
          HIHelper.setNavTitle(this, this.uiNavTitle, this.theme);
          HIHelper.setNavIcon(this, this.uiNavIcon, this.theme);
        }
      }
      
}
