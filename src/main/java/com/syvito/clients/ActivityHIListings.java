/*
 * Shows the listings of one theme as a list in the "HI" style and opens a listing when a row is
 * tapped. onCreate reads the theme guid from the intent extra "IKEY_THEME_GUID" and looks the
 * theme up. It keeps only the theme's LocationDB locations, sorted by title. It then builds an
 * ITTAdapter over them and sets the nav title and icon from the theme. isOK reports whether guid,
 * theme and locations were all set.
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
import java.util.List;

//
// App "HI" friendly mode
// Listings in a theme
//
public class ActivityHIListings extends AbstractActivityHIDrawerBasic
{
  static boolean isAudioTours;

  /**
   * Theme guid read from the launching intent; null when the extra is absent.
   */
  public String guid;
    
  /**
   * Null when no theme matches guid, which makes _configureUI skip building the list.
   */
  Theme theme;
  /**
   * The theme's LocationDB locations in title order; stays null when no theme is found.
   */
  List<LocationDB> locations;
  
  private ITTAdapter listViewAdapter;
  
  // UI (bound by name in UIHelper.bindViews)
  //
  public ListView uiListView;
  public ImageView uiNavIcon;
  public TextView uiNavTitle;
  public View uiNavView;
  public ImageButton uiOpenCloseButton;
  public View uiView;
  
  //
  // Activity
  //

  @Override
  public void onCreate(Bundle _bundle)
  {
    // Created before super.onCreate, ahead of anything here that uses DAB, such as the analytics
    // call in _configureData.
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    
    super.onCreate(_bundle);
    
    Intent intent = this.getIntent();
    AbstractTab.commonActivityIntentSetup(this, intent);

    this.setContentView(R.layout.hi_wrapper_list);

    // bindViews fills the public ui fields by name from the layout just set, so it must come after
    // setContentView and before _configureUI.
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);

    
    // Data goes first because _configureUI reads the theme and locations that _configureData sets.
    _configureData();
    _configureUI();
    
    _configureDrawerData();
    _configureDrawerUI();
    
    // Saved state is restored only after the views and adapter exist.
    UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
    
    PostHelper.onCreate(this);
  }
  
  @Override
  protected void onPause()
  {
    LogHelper.debug(true, this, "onPause", "called");
    super.onPause();
  }

  
  @Override
  protected void onResume()
  {
    LogHelper.debug(true, this, "onResume", "called");
    super.onResume();
  }

  
  @Override
  protected void onDestroy()
  {
    LogHelper.debug(true, this, "onDestroy", "called");
    System.gc();
    super.onDestroy();
    
    PostHelper.onDestroy(this);
    
  }
  
  
  @Override
  protected void onSaveInstanceState(Bundle _bundle)
  {
    super.onSaveInstanceState(_bundle);
    UIBundleHelper.saveActivityStateToBundle(this, _bundle);
  }

  
  /**
   * Checks guid, then theme, then locations, and logs only the first one that is missing; returns
   * true only when all three are set.
   */
  @Override
  protected boolean isOK()
  {
    if ( guid == null )
    {
      LogHelper.error(true, this, "isOK", "guid == null");
      
    }
    else if ( theme == null )
    {
      LogHelper.error(true, this, "isOK", "theme == null");
    }
    else if ( locations == null )
    {
      LogHelper.error(true, this, "isOK", "locations == null");
    }
      
    else
    {
      return true;
    }
    
    return false;
  }
  
  
  //
  // Events
  //
  

  public void uiListView_onItemClick(ListView _listView, Object _item) // ITT
  {
    LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item); // HANDY

    // Rows come from the adapter as Location items; any other type is logged and ignored.
    if ( ! (_item instanceof Location) )
    {
      LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
    }
    
    else
    {
      Location location = (Location)_item;
      
      HIHelper.goListing(this, location, false);
    }
  }
  
  
  //
  // Configurations
  //
  
  protected void _configureData()
  {

    // first get from intent
    //
    {
      // A missing extra is logged, but the theme lookup below still runs with a null guid.
      this.guid = this.getIntent().getStringExtra("IKEY_THEME_GUID");
      if ( guid == null )
      {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "IKEY_THEME_GUID=", guid);
      }

    }
    

    {
      // On a miss, theme and locations stay null, so _configureUI logs instead of building the
      // list and isOK returns false.
      this.theme = HIHelper.getThemeByGUID(guid);
      if ( this.theme == null )
      {
        LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME");
      }
      else
      {
        DAB.analyticsTrackTheme(theme);
        
        locations = new ArrayList<LocationDB>();
        // Only LocationDB entries are kept; for example, a theme with 5 locations of which 3 are
        // LocationDB gives a list of 3.
        for ( Location location : HIHelper.getLocationsForTheme(this.theme) )
        {
          if ( location instanceof LocationDB )
          {
            this.locations.add((LocationDB)location);
          }
        }
        
        // Sorted before the adapter is built, so rows appear in title order.
        LocationHelper.sortTitle(locations);
      }
    }
      
  }

  
  protected void _configureUI()
  {
    // The background is set even when the checks below stop the list from being built.
    HIHelper.setupBackgroundView(this, uiView);
    
    // list view
    //
    if ( uiListView == null )
    {
      LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
     
    }
    
    else if ( locations == null )
    {
      LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
      
    }
    else if ( this.theme == null )
    {
      LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
      
    }
    
    else
    {
    
      // Reached only when the list view, locations and theme all exist; each row uses the hi_item
      // layout.
      listViewAdapter = new ITTAdapter(R.layout.hi_item, this, locations, null);
      
      // Rows show the icon, with summary and distance hidden and styling off.
      StandardGraphics graphics = new StandardGraphics();
      {
        graphics.setIconHidden(false);
        graphics.setSummaryHidden(true);
        graphics.setDistanceHidden(true);
        graphics.setStyled(false);
        
      }
      listViewAdapter.setStandardGraphics(graphics);
      
      HIHolder holder = new HIHolder();
      {
        // The theme's own icon is the rows' default icon.
        holder.setDefaultIcon(HIHelper.iconForItem(this.theme));
        
      }
      listViewAdapter.setStandardHolder(holder);
      
      // Text for an empty list, looked up through Translations under the key lItemsNoListings.
      listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
  
      uiListView.setAdapter(listViewAdapter);
  
      HIHelper.setNavTitle(this, uiNavTitle, theme);
      HIHelper.setNavIcon(this, uiNavIcon, theme);
    }
  }
  
}
