/*
 * Shows the ferry departures for one departure point on a day picked from a fourteen-day date
 * slider, and routes taps to the pick-a-stop screen or the trip detail screen. onCreate runs
 * _configureData to load and sort the theme's locations and create the shared items list; each
 * onResume then runs _updateLocation, _updateItems, _updateSliderDates and _configureUI in that
 * order. The chosen departure point lives in the shared TabHIFerry as a GUID, which
 * ActivityHIFerrySelect writes and this screen reads on its next resume. The items list is one
 * instance that is cleared and refilled in place, so a date tap only has to refill it and notify
 * the current list adapter.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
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
import java.util.Date;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIFerry extends AbstractActivityHIDrawerBasic {

  // ----------------
  // instance members
  // ----------------
  
	  public ListView              uiListView;
    /**
     * Replaced by a new adapter on every _configureUI call; the date-slider listener reads this
     * field when a date is tapped, so it always notifies the most recent adapter.
     */
    private ITTAdapter           listViewAdapter;
  
    /**
     * Hidden in onCreate and not shown again by this screen.
     */
    public TextView              uiUpdateStatus;

    public View                  uiNavView;
    public ImageButton           uiOpenCloseButton;
    public TextView              uiNavTitle;
    public ImageView             uiNavIcon;
    
    public View                  uiView;
    
    public HorizontalListView    uiSliderHorizontalListView;
    
    Theme                        theme;
    /**
     * Every location of the Ferry Schedule theme, sorted by distance then title; stays null when
     * the theme or its locations are missing, which turns _updateData and _updateItems into
     * no-ops.
     */
    List<Location>               locations;

    /**
     * The departure point shown as row 0; chosen from the tab's GUID or, failing that, the first
     * sorted location.
     */
    LocationDB                   location;
    /**
     * The single list handed to every ITTAdapter built here; created only when locations were
     * found, so a non-null items implies non-null locations.
     */
    List<AbstractItem>           items;
    
    /**
     * Created on the first _updateSliderDates call; until then _updateItems passes a null
     * selectedDate to the date helpers.
     */
    private HICellDateAdapter     cellDateAdapter;
    /**
     * Shared with the select and detail screens; carries the selected ferry location GUID between
     * them.
     */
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
        // A null tab returns early with no layout set; a failed cast is logged and setup continues
        // with tab still null, so the tab-guarded data steps later do nothing.
        this.tab = (TabHIFerry) AbstractTab.getCurrentTab();
        if(this.tab == null) {
          LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
          return;
        }
      } catch(ClassCastException x) {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
      }        
    
      // setup the UI
      setContentView(R.layout.hi_wrapper_whatson);
      // The UIHelper calls are expected to fill the public ui* fields and route list clicks to
      // uiListView_onItemClick; _configureUI logs an error if uiListView is still null.
      UIHelper.bindViews(this);
      UIHelper.hookupButtons(this);
      UIHelper.hookupImageButtons(this);
      UIHelper.hookupListViews(this);
      UIHelper.makeVisible(this.uiUpdateStatus, false);
      // The drawer is configured before _configureData, so it does not depend on theme or
      // locations.
      _configureDrawerData();
      _configureDrawerUI();
      
      // setup theme and locations
      _configureData();
      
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
      // Data comes first so that _configureUI builds its adapter over an already refilled items
      // list; on the first resume the slider is created only after _updateItems has run with no
      // selected date.
      _updateData();
      _updateSliderDates();
      _configureUI();
      super.onResume();
    }

    @Override
    protected void onDestroy() {
      LogHelper.debug(true, this, "onDestroy", "called");  
      // Removes the section header text that _updateLocation attached to the theme's location
      // objects.
      LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(this.theme));
      // have the tab forget the selected parameters
      if(this.tab != null) {
        // With the GUID cleared, the next _updateLocation falls back to the first location and the
        // "Please select" header.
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
    
    // ----------------------------------
    // AbstractActivityHIDrawerBasic overrides
    // ----------------------------------
    
    @Override
    protected boolean isOK() {
      
      // True only when _configureData found both the theme and its locations, since that is the
      // only place both lists are created.
      boolean result = false;
      
      if(this.locations == null) {
        LogHelper.error(true, this, "isOK", "locations == null");
      } 
      else if(this.items == null) {
        LogHelper.error(true, this, "isOK", "items == null");
      }
      else {
        result = true;        
      }
      
      return result;
      
    }
    
    // -------------------
    // UI control handlers
    // -------------------
    
    public void uiListView_onItemClick(ListView _listView, Object _item) {
      LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
      // is it a location
      if(_item instanceof Location) {
        // ok - jump to select list to pick a location
        Intent intent = new Intent();
        // Row 0 is the departure point; no extras are passed because the choice comes back through
        // the tab's GUID and is read on the next onResume.
        intent.setClass(ActivityHIFerry.this, ActivityHIFerrySelect.class);
        this.startActivity(intent);
      }
      // is it an event
      else if(_item instanceof HIScheduleItem) {
        HIScheduleItem item = (HIScheduleItem) _item;
        // jump to detail
        Intent intent = new Intent();
        // GUID and event_time are read from the merged location-plus-event data built in
        // _updateItems and become the extras ActivityHIFerryDetail requires; without either, that
        // screen sets up no layout.
        intent.putExtra("IKEY_LOCATION_GUID", item.getGUID());
        intent.putExtra("IKEY_EVENT_TIME"   , item.getString("event_time",""));
        intent.setClass(ActivityHIFerry.this, ActivityHIFerryDetail.class);
        this.startActivity(intent);
      }
      else {
        // Reached for any row that is neither a Location nor an HIScheduleItem.
        LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
      }
    }

    // ------------------
    // internal overrides
    // ------------------

    protected void _updateSliderDates() {
      if(this.locations != null) {
        DateHelper.isoFormatDate(null);
        final List<Date> dates = new ArrayList<Date>();
        // Offsets 0 through 13 passed to DateHelper.addDays give fourteen slider entries.
        for(int tweak = 0; tweak < 14; tweak++) {
          dates.add(DateHelper.addDays(null, tweak));
        }//for tweak
        // The adapter and its click listener are built only once; later resumes just refresh the
        // existing slider.
        if(this.cellDateAdapter == null) {
          this.cellDateAdapter = new HICellDateAdapter(this, dates);
          this.uiSliderHorizontalListView.setAdapter(this.cellDateAdapter);
          this.uiSliderHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView <?> _adapterView, View _view, int _position, long _id) {
              // A tap stores the tapped date, redraws the slider, refills items for that date and
              // refreshes the list without rebuilding the adapter.
              ActivityHIFerry.this.cellDateAdapter.selectedDate = dates.get(_position);
              ActivityHIFerry.this.cellDateAdapter.notifyDataSetChanged();
              ActivityHIFerry.this._updateItems();
              ActivityHIFerry.this.listViewAdapter.notifyDataSetChanged();      
            }
          });
        }
        else {
          this.cellDateAdapter.notifyDataSetChanged();
        }
      }
    }
    
    protected void _configureData() {
      // With no matching theme, locations and items stay null and every later guarded step is
      // skipped.
      this.theme = HIHelper.getThemeByTitle("Ferry Schedule");
      if(this.theme == null) {
        LogHelper.error(true, this, "_configureData", "UNEXPECTED MISSING THEME=", "Ferry Schedule");
      }
      else {
        // track
        DAB.analyticsTrackGeneral("Ferry");
        DAB.analyticsTrackTheme(this.theme);
        // setup locations
        this.locations = new ArrayList<Location>();
        List<Location> ls = HIHelper.getLocationsForTheme(this.theme);
        if(ls == null) {
          LogHelper.error(true, this, "_configureData", "no locations for theme?", "theme=", "Ferry Schedule");
        } 
        else {
          // Copied into a new ArrayList, so sortByDistanceTitle reorders only this screen's list.
          this.locations.addAll(ls);
          LocationHelper.sortByDistanceTitle(this.locations);
          // Created only here and only after locations were filled, which is what isOK and the
          // update guards rely on.
          this.items = new ArrayList<AbstractItem>();
        }
      }
    }

    protected void _updateData() {
      // The location must be resolved first because _updateItems needs this.location.
      if((this.locations != null) && (this.items != null) && (this.tab != null)) {
        _updateLocation();
        _updateItems();
      }
    }
    
    protected void _updateLocation() {
      if((this.locations != null) && (this.items != null) && (this.tab != null)) {
        // have we picked a location (departure point)
        String guid = this.tab.getSelectedFerryLocationGUID();
        // With no GUID the first sorted location becomes the departure point; if the list is
        // empty, this.location keeps its previous value, which is null on the first pass and then
        // logged.
        if(guid == null) {
          // no just pick the first location
          if(this.locations.size() > 0) {
            // update the section header
            this.location = (LocationDB)this.locations.get(0);
            this.location.setSectionHeader(Translations.translate("Please select your departure point:", "lHISelectYourDeparturePoint"));
          }
        }
        else {
          // get the selected location
          this.location = (LocationDB)HIHelper.getLocationByGUID(guid);
          // A GUID that no longer resolves leaves this.location null, and _updateItems then does
          // nothing.
          if(this.location != null) {
            // update the section header
            this.location.setSectionHeader(Translations.translate("Selected departure point is:", "lHIYourSelectedDeparturePoint"));
          }
        }
        if(this.location == null) {
          LogHelper.error(true, this, "unexpected no departure point (this.location)");
        }
      }
    }
    
    protected void _updateItems() {
      if((this.locations != null) && (this.location != null) && (this.items != null) && (this.tab != null)) {
        // Null until the slider adapter exists, that is, during the first resume.
        Date selectedDate = null;
        // do we have a selected date
        if(this.cellDateAdapter != null) {
          selectedDate = this.cellDateAdapter.selectedDate;
        }
        // is it today
        boolean isToday = DateHelper.isToday(selectedDate);
        // clear the items
        this.items.clear();
        // copy events from locations into items
        for(Location l : this.locations) {
          // Matched by title rather than identity, so every location record sharing the departure
          // point's title contributes a row, for example one record per route.
          if(StringHelper.isSame(l.getTitle(), this.location.getTitle())) {
            // get structured data
            JSONObject structured = HIHelper.getStructured(l);
            // day
            String day = "" + DateHelper.isoWeekDay(selectedDate);
            ItemJSON.getString(structured, "arrival_title", "");
            // route
            String route = ItemJSON.getString(structured, "route", "");
            // get schedule
            for(JSONObject eventd : HIScheduleItem.getEventSchedule(l, isToday)) {
              // get sort
              int sort = ItemJSON.getInt(eventd, TabHIFerry.IKEY_SORT, 0);
              // Entries with sort -1 are skipped and never become rows.
              if(sort == -1) {
                // this is a debug item - and should be ignored
                LogHelper.debug(true, this, "no sort", "eventd=", eventd);
              }
              else {
                // get day of event
                String event_days = ItemJSON.getString(eventd, TabHIFerry.IKEY_EVENT_DAYS, null);
                // An empty or missing event_days means the event runs every day and is kept.
                if(StringHelper.isNotEmpty(event_days) && (event_days.indexOf(day) == -1)) {
                  // not running on the selected day
                  LogHelper.debug(true, this, "event day not found", "eventd=", eventd);
                }
                else {
                  // we can add the item
                  JSONObject d = new JSONObject();
                  // Location data goes in first and event data second, and the row title is then
                  // overwritten with the route.
                  d.putAll(l.getD());
                  d.putAll(eventd);
                  HIScheduleItem item = new HIScheduleItem(d);
                  // change the title
                  item.setString("title", route);
                  // and add
                  this.items.add(item);
                  // only the first matching event of each location is listed
                  break;
                }
              }
            }//for
          }//if
        }//for
        // filter and sort the items 
        HIScheduleItem.filterAndSortScheduleItems(this.items, null);
        // and ensure that at least one has a section header
        for(AbstractItem i : this.items) {
          // Runs after sorting, so the "next scheduled ferry" header lands on the top schedule
          // row.
          if(i instanceof HIScheduleItem) {
            ((HIScheduleItem)i).sectionHeader = Translations.translate("The next scheduled ferry is:", "lHINextFerryArrives");
            break;
          }
        }
        // now add the location at position 0
        this.items.add(0, this.location);
        
      }
    }
    
    protected void _configureUI () {
      // setup background view
      HIHelper.setupBackgroundView(this, this.uiView);
      // update the UI with locations and events
      if(this.uiListView == null) {
        // Each failed check logs and leaves the list without a new adapter.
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
        // Icons and summaries are hidden while distance stays visible.
        graphics.setIconHidden(true);
        graphics.setSummaryHidden(true);
        graphics.setDistanceHidden(false);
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
