/*
 * Shows a two-row trip summary, a departure row and an arrival row, built from the "structured"
 * data of the location whose GUID arrives in the intent. onCreate sets up the layout only when
 * both the IKEY_EVENT_TIME and IKEY_LOCATION_GUID extras are present. Each onResume then rebuilds
 * the rows in _configureData and binds them to a new adapter in _configureUI. On destroy the
 * shared TabHIFerry GUID is cleared in the same way as on the list screen.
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
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIFerryDetail extends AbstractActivityHIDrawerBasic {

  // ----------------
  // instance members
  // ----------------
  
	  public ListView              uiListView;
    private ITTAdapter           listViewAdapter;
  
  
    public View                  uiNavView;
    public ImageButton           uiOpenCloseButton;
    public TextView              uiNavTitle;
    public ImageView             uiNavIcon;
    
    public View                  uiView;
    
    Theme                        theme;
    /**
     * Both are taken from the intent extras that ActivityHIFerry puts on a schedule-row tap.
     */
    String                       event_time, guid;
    
    LocationDB                   location;
    /**
     * A new list is created on every _configureData call, so rows never accumulate across resumes.
     */
    List<AbstractItem>           items;
    
    TabHIFerry                   tab;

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
        // A null tab returns before any extras are read; _configureData also refuses to build rows
        // without it.
        this.tab = (TabHIFerry) AbstractTab.getCurrentTab();
        if(this.tab == null) {
          LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
          return;
        }
      } catch(ClassCastException x) {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
      }  
    
      // get event/departure time
      this.event_time = intent.getStringExtra("IKEY_EVENT_TIME");
      // A missing extra stops setup before setContentView, leaving the screen without its list
      // layout.
      if(this.event_time == null) {
        LogHelper.error(true, this, "getTheme", "UNEXPECTED", "IKEY_EVENT_TIME=", this.event_time);
      }
      else {
        
        // get the guid
        this.guid = intent.getStringExtra("IKEY_LOCATION_GUID");
        if(this.guid == null) {
          LogHelper.error(true, this, "getTheme", "UNEXPECTED", "IKEY_LOCATION_GUID=", this.guid);
        }
        else {            
      
          // setup the UI
          setContentView(R.layout.hi_wrapper_list);
          // Layout and views are set up only after both extras were found.
          UIHelper.bindViews(this);
          UIHelper.hookupButtons(this);
          UIHelper.hookupImageButtons(this);
          UIHelper.hookupListViews(this);
          _configureDrawerData();
          _configureDrawerUI();
          
          // keep this after we've setup the view controller, data, menu etc
          UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
          
          // allow post framework to configure
          PostHelper.onCreate(this);
          
        }

      }
      
    }
    
    @Override
    protected void onPause() {
      LogHelper.debug(true, this, "onPause", "called");        
      super.onPause();
    }

    @Override
    protected void onResume() {
      LogHelper.debug(true, this, "onResume", "called");        
      // Runs on every resume, so the rows reflect the location data current at that moment.
      _configureData();
      _configureUI();
      super.onResume();
    }

    @Override
    protected void onDestroy() {
      LogHelper.debug(true, this, "onDestroy", "called");
      // Clears section headers on the theme's locations and resets the tab's selected GUID,
      // matching the list screen's cleanup.
      LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(this.theme));
      // have the tab forget the selected parameters
      if(this.tab != null) {
        this.tab.setSelectedFerryLocationGUID(null);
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

    // ------------------
    // internal overrides
    // ------------------
    
    protected void _configureData() {
      this.theme = HIHelper.getThemeByTitle("Ferry Schedule");
      if(this.theme == null) {
        LogHelper.error(true, this, "_configureData", "UNEXPECTED MISSING THEME=", "Ferry Schedule");
      }
      else {
        // track
        DAB.analyticsTrackGeneral("Ferry Detail");
        // The general tag "Ferry Detail" lets this screen be counted apart from the list and
        // select screens.
        DAB.analyticsTrackTheme(this.theme);
        // setup items?
        if(this.tab == null) {
          LogHelper.error(true, this, "_configureData", "UNEXPECTED this.tab=null");
        }
        else {
          // setup
          this.items = new ArrayList<AbstractItem>();
          // get location
          this.location = (LocationDB)HIHelper.getLocationByGUID(this.guid);
          if(this.location == null) {
            LogHelper.error(true, this, "_configureData", "UNEXPECTED", "this.lineLocation=", this.location, "guid=", this.guid);
          }
          else {
            // get structured data
            JSONObject structured = ItemJSON.getJSONObject(this.location.getD(), "structured");
            if(structured == null) {
              LogHelper.error(true, this, "_configureData", "UNEXPECTED - no structured", "this.lineLocation=", this.location.getD());
            }
            else {
              // add the departure
              HIScheduleItem item1 = new HIScheduleItem(null);
              // A missing key falls back to "-", so the row still shows.
              item1.setString("title", ItemJSON.getString(structured, "departure_title", "-"));
              item1.setString("event_times", ItemJSON.getString(structured, "departure_times", "-"));
              // Only the first row carries the header, so both rows sit under one "trip details"
              // heading.
              item1.setSectionHeader(Translations.translate("Your trip details:", "lHIYourTripDetails"));
              this.items.add(item1);
              // add the arrival
              HIScheduleItem item2 = new HIScheduleItem(null);
              item2.setString("title", ItemJSON.getString(structured, "arrival_title", "-"));
              item2.setString("event_times", ItemJSON.getString(structured, "arrival_times", "-"));
              this.items.add(item2);
            }
            
          }
        }
      }
    
    }

    protected void _configureUI () {
    // setup background view
      HIHelper.setupBackgroundView(this, this.uiView);
      // update the UI with locations and events
      if(this.uiListView == null) {
        LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");              
      }
      else if(this.theme == null) {
        LogHelper.error(true, this, "_configureUI", "unexpected theme=null");              
      }
      else if(this.items == null) {
        LogHelper.error(true, this, "_configureUI", "unexpected locations=null");              
      }
      else {
        // setup adapters
        this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, this.items, null);
        // set graphics
        StandardGraphics graphics = new StandardGraphics();
        graphics.setIconHidden(true);
        graphics.setSummaryHidden(true);
        graphics.setDistanceHidden(false);
        // Unlike the list screen, the arrow is hidden too, since these rows open nothing.
        graphics.setArrowHidden(true);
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
