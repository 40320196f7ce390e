/*
 * Shows a map for "HI" mode with five category buttons. Each button loads the locations of one
 * theme, found by a fixed title, as tappable markers and fits the map to them. On creation the map
 * centres on a box spanned by two fixed corner points, and a user-position overlay is added when a
 * user location is known. Tapping a marker opens a dialog with the item's icon, title and summary,
 * plus a View button for Location items. _changeTheme uses the mapController that _configureUI
 * sets, so it needs _configureUI to have run with a bound map view.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.LocationsOverlay;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

//
// App "HI" friendly mode
//
public class ActivityHIMap extends AbstractActivityHIDrawerMap implements LocationsOverlay.TapHandler
{
  
  // UI
  //
  private MapController mapController;

  public ImageButton uiFacilitiesImageButton;
  public View uiFilterView;
  public ImageButton uiFoodImageButton;
  public MapView uiMapView;
  public Spinner uiNavSpinner;
  public TextView uiNavTitle;
  public View uiNavView;
  public ImageButton uiPlayImageButton;
  public ImageButton uiSleepImageButton;
  public ImageButton uiTransportImageButton;
  public View uiView;

  public String guid;
  
  TabHIMap tab;
  
  /**
   * Null until a category button is pressed, and set back to null when a title lookup misses.
   */
  Theme theme;  // current
  
  /**
   * Set to an empty list in _configureData; _changeTheme builds a local list under the same name
   * and does not fill this field.
   */
  List<LocationDB> locations;

  //
  // Activity
  //
  
  @Override
  public void onCreate(Bundle _bundle)
  {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);

    super.onCreate(_bundle);
    
    Intent intent = this.getIntent();
    AbstractTab.commonActivityIntentSetup(this, intent);
    
    try
    {
      // A null tab returns before the layout is set.
      this.tab = (TabHIMap)AbstractTab.getCurrentTab();
      if ( tab == null )
      {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
        return;
      }
    }
    catch ( ClassCastException x )
    {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
    }
    
    
    
    // The ui fields are bound by name from this layout, so all of them must be set up after it.
    setContentView(R.layout.hi_wrapper_map);
    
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
    
    // _doTabNavigation runs on every resume, not only after creation.
    _doTabNavigation();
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

  
  //
  // Configurations
  //
  
  protected void _configureData()
  {
    // No theme is chosen at start, so the map shows no markers until a category button is pressed.
    this.locations = new ArrayList<LocationDB>();
    this.theme = null;

  }
  
  
  protected void _configureUI()
  {
    // map view
    //
    if ( uiMapView != null )
    {
      // This whole block is skipped when the layout has no map view, which leaves mapController
      // null.
      uiMapView.setBuiltInZoomControls(true);

      this.mapController = uiMapView.getController();
      
      // The user-position overlay is added only when LL reports a known user location.
      if ( LL.hasUserLL() )
      {
        uiMapView.getOverlays().add(new LocationsOverlay.HIUser(this));
      }
      
      // The initial view covers the box between these two corners, which differ by 0.07114 degrees
      // of latitude and 0.13767 degrees of longitude.
      LLBox llBox = new LLBox();
      llBox.addLL(new LL(-20.31662, 148.89153));
      llBox.addLL(new LL(-20.38776, 149.02920));
      LL center = llBox.getCenter();

      // GeoPoint takes microdegree integers, hence the E6 accessors; the RATIO of 1.1 asks for a
      // span wider than the box.
      mapController.animateTo(new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6()));
      final double RATIO = 1.1;
      mapController.zoomToSpan(llBox.getLatitudeSpanE6(RATIO), llBox.getLongitudeSpanE6(RATIO)); // back off a bit
  
      uiMapView.invalidate();

      
      // Recorded once per creation, and only when a map view exists.
      DAB.analyticsTrackGeneral("Map");
    }

  }

  
  //
  //
  // ----------------------------------------------------------------
  //
  // Internals
  //
  //

  
  void _changeTheme(String _title)
  {
    // Looks the theme up by its display title. A miss sets theme to null, shows a toast and leaves
    // the overlays and view unchanged.
    this.theme = HIHelper.getThemeByTitle(_title);
    if ( this.theme == null )
    {
      UIHelper.showInternalIssueToast(this, "missing theme: " + _title);
    }
    else
    {
      LLBox llBox = new LLBox();
      
      ArrayList<Location> locations = new ArrayList<Location>();
      
      // Only locations that LocationsOverlay.isUsable accepts become markers and widen the box, so
      // unusable ones affect neither the pins nor the zoom.
      for ( Location location : HIHelper.getLocationsForTheme(this.theme) )
      {
        if ( LocationsOverlay.isUsable(location) )
        {
          locations.add(location);
          
          llBox.addLL(location.getLL());
        }
      }
      
      // Clearing removes the user overlay too, so it is added again after the markers when a user
      // location is known.
      uiMapView.getOverlays().clear();
      uiMapView.getOverlays().add(new LocationsOverlay.HIMarker(locations, this));
      
      if ( LL.hasUserLL() )
      {
        uiMapView.getOverlays().add(new LocationsOverlay.HIUser(this));
      }
      
      // With no usable locations the box has no points, so HIHelper.addDefaultToMapBox supplies
      // some to centre and zoom on.
      if ( locations.isEmpty() )
      {
        HIHelper.addDefaultToMapBox(llBox);
      }
      
      LL center = llBox.getCenter();
      
      // Same centring and back-off zoom as the initial view in _configureUI, applied to the
      // theme's box.
      mapController.animateTo(new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6()));
      final double RATIO = 1.1;
      mapController.zoomToSpan(llBox.getLatitudeSpanE6(RATIO), llBox.getLongitudeSpanE6(RATIO)); // back off a bit
        
      uiMapView.invalidate();
    }
  }

  /**
   * Clears the selected state on every bound category button, then selects the given one; a null
   * argument leaves all of them cleared.
   */
  private void _selectButton(ImageButton _button)
  {
    if ( uiPlayImageButton != null )
    {
      uiPlayImageButton.setSelected(false);
    }
    if ( uiSleepImageButton != null )
    {
      uiSleepImageButton.setSelected(false);
    }
    if ( uiFoodImageButton != null )
    {
      uiFoodImageButton.setSelected(false);
    }
    if ( uiFacilitiesImageButton != null )
    {
      uiFacilitiesImageButton.setSelected(false);
    }
    if ( uiTransportImageButton != null )
    {
      uiTransportImageButton.setSelected(false);
    }
    
    if ( _button != null )
    {
      _button.setSelected(true);
    }
  }

  
  
  @Override
  public boolean isRouteDisplayed()
  {
    // Tells the map framework that no route is shown.
    return false;
  }
  
  
  //
  // Events
  //
  
  public void uiPlayImageButton_onClick(ImageButton _button)
  {
    LogHelper.debug(true, this, "uiPlayImageButton");
    
    // Each category button passes a fixed theme title to _changeTheme and then highlights itself,
    // even when the theme lookup fails.
    _changeTheme("Play");
    
    _selectButton(uiPlayImageButton);
  }
  
  public void uiSleepImageButton_onClick(ImageButton _button)
  {
    LogHelper.debug(true, this, "uiSleepImageButton");
    
    _changeTheme("Sleep");
    
    _selectButton(uiSleepImageButton);
  }
  
  public void uiFoodImageButton_onClick(ImageButton _button)
  {
    LogHelper.debug(true, this, "uiFoodImageButton");
    
    _changeTheme("Food and Wine");
    
    _selectButton(uiFoodImageButton);
  }
  
  public void uiFacilitiesImageButton_onClick(ImageButton _button)
  {
    LogHelper.debug(true, this, "uiFacilitiesImageButton");
    
    _changeTheme("Points of Interest");
    
    _selectButton(uiFacilitiesImageButton);
  }

  public void uiTransportImageButton_onClick(ImageButton _button)
  {
    LogHelper.debug(true, this, "uiTransportImageButton");
    
    _changeTheme("Getting Around");
    
    _selectButton(uiTransportImageButton);
  }

  
  // LocationsOverlay.TapHandler
  //
  @Override
  public void onTap(LocationsOverlay _overlay, final AbstractItem _item)
  {
    // A new dialog is built on each tap; its icon comes from the item's bitmap and unnulled guards
    // against a null summary.
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap)_item.getIconBitmap()));
    alertDialog.setTitle(_item.getTitle());
    alertDialog.setMessage(StringHelper.unnulled(_item.getSummary()));
    // OK only dismisses the dialog.
    alertDialog.setButton("OK", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // do nothing
      }
    });
    
    // Only Location items get a View button, which opens their listing; other item types offer OK
    // alone.
    if ( _item instanceof Location )
    {
      final Location location = (Location)_item;
      
      alertDialog.setButton2("View", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            HIHelper.goListing(ActivityHIMap.this, location, false);
          }
        });
    }

    alertDialog.show();
  }

  
  /**
   * postInvalidate queues a redraw that can be requested from any thread, not only the UI thread.
   */
  public void onPostLocationUpdated(Intent _intent)
  {
    if ( uiMapView != null )
    {
      uiMapView.postInvalidate();
    }
  }
    
  
}
