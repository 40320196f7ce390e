/*
 * Builds a home screen of tiles that each open a content tab. onCreate first makes sure the DAB
 * and DABLL singletons exist. It then inflates the layout before the superclass onCreate, binds
 * and wires views through UIHelper, and fills tile colours and images from the "media" store
 * through _configureUI and load_image. _configureUI runs again from onPostDatabaseReady, which
 * gives the images a second chance to load. Most tile handlers route through goTab, which
 * describes the wanted tab as an ItemJSON and starts it through AbstractTab, but only once DAB
 * reports ready. The contact tile builds its item directly and skips that readiness check.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityBFHome extends AbstractProviderActivity
  {
  public static String TAB_ID = "BFHomeTab";
    /**
     * Public view fields that UIHelper.bindViews is expected to fill. Every use below tolerates
     * null, so a layout lacking one of these views just skips that tile's setup instead of
     * failing.
     */
    public ImageButton uiActivitiesImageButton;
    public ImageView uiActivitiesImageView;
    public TextView uiActivitiesTextView;
    public View uiActivitiesView;
    public ImageView uiBannerImageView;
    public ImageButton uiContactImageButton;
    public ImageView uiContactImageView;
    public TextView uiContactTextView;
    public View uiContactView;
    public ImageButton uiEventsImageButton;
    public ImageView uiEventsImageView;
    public TextView uiEventsTextView;
    public View uiEventsView;
    public ImageButton uiMyTripImageButton;
    public ImageView uiMyTripImageView;
    public TextView uiMyTripTextView;
    public View uiMyTripView;
    public ImageButton uiNearbyImageButton;
    public ImageView uiNearbyImageView;
    public TextView uiNearbyTextView;
    public View uiNearbyView;
    public ImageButton uiRestaurantsImageButton;
    public ImageView uiRestaurantsImageView;
    public TextView uiRestaurantsTextView;
    public View uiRestaurantsView;
    public ImageView uiSearchIconImageView;
    public View uiSearchView;
    public ImageButton uiServicesImageButton;
    public ImageView uiServicesImageView;
    public TextView uiServicesTextView;
    public View uiServicesView;
    public ImageButton uiStayImageButton;
    public ImageView uiStayImageView;
    public TextView uiStayTextView;
    public View uiStayView;
  
  @Override
public void onCreate(Bundle _bundle)
  {
    // Both singletons must exist before anything else runs, because _configureUI and goTab read
    // DAB.instance and DAB.context.
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    
    //Bind the UI
    setContentView(R.layout.bf_activity_home);
    // The layout is set before super.onCreate here, so the superclass runs with the views already
    // inflated.
    super.onCreate(_bundle);
    Intent intent = getIntent();
    AbstractTab.commonActivityIntentSetup(this, intent);
    
    // Binding must come before the hookups and _configureUI, which all read the fields filled
    // here.
    UIHelper.bindViews(this);
    
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);
    
    _configureUI();
    
    
    // The search area acts on finger-down rather than on a click. Returning true consumes every
    // touch event, so the view's own click handling never runs.
    if (uiSearchView != null)
      uiSearchView.setOnTouchListener(
        new View.OnTouchListener()
          {
          public boolean onTouch(View v, MotionEvent e)
            {
            int action = MotionEventCompat.getActionMasked(e);
            if (action == MotionEvent.ACTION_DOWN)
              uiSearchView_onClick(null);
              
            return true;
            }
          }
        );
    // Runs after the UI is configured, so whatever state it restores is applied on top of the
    // initial setup.
    UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
    
    // Paired with PostHelper.onDestroy in onDestroy.
    PostHelper.onCreate(this);
    
    DAB.analyticsTrackGeneral("Home");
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
    LogHelper.debug(true,this, "onDestroy", "called");
    
    // Only a request to the runtime to collect garbage; it may be ignored.
    System.gc();
    
    super.onDestroy();
    
    // Runs after super.onDestroy, closing the PostHelper.onCreate call made in onCreate.
    PostHelper.onDestroy(this);
    }
  
  
  /**************************************************************************************************
   * 
   * Save activity state 
   */
  @Override
  protected void onSaveInstanceState(Bundle _bundle)
    {
    super.onSaveInstanceState(_bundle);
    // Superclass state goes first, then this activity's own state is added to the same bundle.
    // onCreate reads it back with restoreActivityStateFromBundle.
    UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }
  
  
  
  /**************************************************************************************************
   * 
   * Configure the UI
   */
  
  protected void load_image(ImageView view, String name)
    {
    // Sets the view's image from the named file in the "media" store, scaled with FIT_CENTER. A
    // null view, a null name, or a file that loadImage cannot return is logged and leaves the view
    // unchanged.
    if (view == null)
      {
      LogHelper.error(true, this, "load_image: no view", "name=",name);
      return;
      }
    
    if (name == null)
      {
      LogHelper.error(true, this, "load_image: no name", "name=",name);
      return;
      }
    
    // loadImage's result is cast to Bitmap; null means the file was not found.
    Bitmap b = (Bitmap)DAB.instance.loadImage("media",  name);
    if (b == null)
      {
      LogHelper.error(true, this, "load_image: file not found", "name=",name);
      return;
      }
    
    view.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), b));
    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

  
  
  
  
  /**
   * Sets the banner, eight tile backgrounds and nine images. Each step skips a null view, so this
   * can run in onCreate and again from onPostDatabaseReady; a rerun just reapplies the same
   * settings.
   */
  protected void _configureUI()
    {
    // Banner ImageView
    {
    if (uiBannerImageView != null)
      {
      // Unlike load_image, the banner keeps the layout's scale type, and a missing file is not
      // logged.
      Bitmap b = (Bitmap)DAB.instance.loadImage("media",  "home@2x.png");
      if (b != null)
        uiBannerImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), b));
      }
    }
    
    // Activities Background View
    {
    // Alpha 0xFF makes each tile background fully opaque; only the RGB bytes differ between tiles.
    if (uiActivitiesView != null)
      uiActivitiesView.setBackgroundColor(Color.argb(0xFF, 0x53, 0xAF, 0xDD));
    }
    
    // Stay Background View
    {
    if (uiStayView != null)
      uiStayView.setBackgroundColor(Color.argb(0xFF, 0x8D, 0xC4, 0xDF));
    }

    // Restaurants Background View
    {
    if (uiRestaurantsView != null)
      uiRestaurantsView.setBackgroundColor(Color.argb(0xFF, 0x0A, 0xA7, 0xF8));
    }

    // Nearby Background View
    {
    if (uiNearbyView != null)
      uiNearbyView.setBackgroundColor(Color.argb(0xFF, 0x24, 0x54, 0x8E));
    }

    // Services Background View
    {
    if (uiServicesView != null)
      uiServicesView.setBackgroundColor(Color.argb(0xFF, 0x10, 0x72, 0xC5));
    }

    // Events Background View
    {
    if (uiEventsView != null)
      uiEventsView.setBackgroundColor(Color.argb(0xFF, 0x17, 0x5C, 0xAF));
    }

    // Contact Background View
    {
    if (uiContactView != null)
      uiContactView.setBackgroundColor(Color.argb(0xFF, 0x31, 0xB3, 0xF6));
    }

    // MyTrip Background View
    {
    if (uiMyTripView != null)
      uiMyTripView.setBackgroundColor(Color.argb(0xFF, 0x1D, 0x40, 0x6A));
    }

    // Activities ImageView
    {
    load_image(uiActivitiesImageView, "home_activities.png");
    }

    // Stay ImageView
    {
    load_image(uiStayImageView, "home_accommodations.png");
    }

    // Restaurants ImageView
    {
    load_image(uiRestaurantsImageView, "home_restaurants.png");
    }

    // Nearby ImageView
    {
    load_image(uiNearbyImageView, "home_nearby.png");
    }

    // Services ImageView
    {
    load_image(uiServicesImageView, "home_services.png");
    }

    // Events ImageView
    {
    load_image(uiEventsImageView, "home_events.png");
    }

    // Contact ImageView
    {
    load_image(uiContactImageView, "home_contact.png");
    }

    // MyTrip ImageView
    {
    load_image(uiMyTripImageView, "home_trip.png");
    }

    // SearchIcon ImageView
    {
      {
      // File names are looked up verbatim in the media store, density suffix included.
      load_image(uiSearchIconImageView, "home_search@3x.png");
      }
    }


    
    } // _configureUI
  
  
  
  /**
   * Reruns _configureUI so that tiles whose images were not available at creation can fill in.
   */
  public void onPostDatabaseReady(Intent _intent)
    {
    LogHelper.debug(true,this, "onPostDatabaseReady", "called");
    
    _configureUI();
    }

  
  
  /**************************************************************************************************
   * 
   * Button Handlers
   */   
  
  private void goTab(String _title, String _theme, String _tab)
    {
    // While DAB.instance is not ready, only a toast is shown and no tab opens, so the user has to
    // tap again.
    if (!DAB.instance.isReady())
      {
      UIHelper.showMinorIssueToast(this, "Loading database \u2026 try again in a second");
      return;
      }
    
    // The item carries the tab type string in id and the label in title. theme is added only when
    // one is given: Activities passes "What to Do" with ThemesNamedTab, while My Trip passes null
    // and gets no theme key.
    ItemJSON item = new ItemJSON();
    item.setString("id", _tab);
    item.setString("title", _title);
    if (_theme != null)
      item.setString("theme", _theme);
    
    AbstractTab tab = AbstractTab.createTab(item.getD());
    // A null from createTab means no tab could be built from the item, so the user sees a toast
    // instead.
    if (tab == null)
      {
      UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
      return;
      }
    
    tab.startActivity(this);
    }
  
  
  
  public void uiMyTripImageButton_onClick(ImageButton view)
    {
    goTab("My Trip", null, "FavoritesLocationTab");
    } 

  public void uiNearbyImageButton_onClick(ImageButton view)
    {
    goTab("What's Nearby", null, "NearbyLocationTab");
    } 

  /**
   * Activities, Restaurants, Stay and Services all use ThemesNamedTab and differ only in title and
   * theme.
   */
  public void uiActivitiesImageButton_onClick(ImageButton view)
    {
    goTab("Activities", "What to Do", "ThemesNamedTab");
    } 

  /**
   * Built inline rather than through goTab, so this tab can open before the database is ready. Its
   * item carries a fixed phone value in place of a theme.
   */
  public void uiContactImageButton_onClick(ImageButton view)
    {
    ItemJSON item = new ItemJSON();
    item.setString("id", "PhoneTab");
    item.setString("title", "Contact");
    item.setString("phone", "1-800-555-0100");
    
    AbstractTab tab = AbstractTab.createTab(item.getD());
    if (tab == null)
      {
      UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
      return;
      }
    
    tab.startActivity(this);
    } 

  public void uiEventsImageButton_onClick(ImageButton view)
    {
    goTab("Events", "Events", "EventsTab");
    }
 
  public void uiRestaurantsImageButton_onClick(ImageButton view)
    {
    goTab("Restaurants", "Where to Eat", "ThemesNamedTab");
    } 

  public void uiStayImageButton_onClick(ImageButton view)
    {
    goTab("Stay", "Where to Stay", "ThemesNamedTab");
    } 

  public void uiServicesImageButton_onClick(ImageButton view)
    {
    goTab("Services", "Services", "ThemesNamedTab");
    } 

  /**
   * The search touch listener calls this with null; the argument is not read.
   */
  public void uiSearchView_onClick(ImageButton view)
    {
    goTab("Search", null, "SearchTab");
    } 
  }
