/*
 * Shows the "HI" main menu as a list of items taken from the current TabHIMain, and opens the tab
 * an item describes when it is tapped. onCreate needs AbstractTab.getCurrentTab() to be a
 * TabHIMain. If it is null or another type, onCreate logs and returns before any layout is set.
 * Otherwise items are read from the tab and wrapped in an ITTAdapter. The nav title comes from the
 * intent extra "IKEY_TITLE" and the nav icon is given an empty string.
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
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.List;

//
// App "HI" friendly mode
// Main menu
//
public class ActivityHIMain extends AbstractActivityHIDrawerBasic
{
  /**
   * The tab current when this activity was created; it supplies the menu items.
   */
  private TabHIMain tab;
  
  /**
   * The tab's item list as returned by getItems; a null list is logged by _configureUI.
   */
  protected List<AbstractItem> items;
  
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
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    
    super.onCreate(_bundle);
    
    Intent intent = this.getIntent();
    AbstractTab.commonActivityIntentSetup(this, intent);

    try
    {
      // The cast throws ClassCastException when the current tab is another type. Both that case
      // and null end onCreate early, with no content view and no drawer setup.
      this.tab = (TabHIMain)AbstractTab.getCurrentTab();
      if ( tab == null )
      {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
        return;
      }
    }
    catch ( ClassCastException x )
    {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
      return;
    }
    
    
    this.setContentView(R.layout.hi_wrapper_list);

    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);

    
    // _configureData dereferences tab, so it relies on the early returns above having ruled out a
    // null tab.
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
  // Events
  //
  
  public void uiListView_onItemClick(ListView _listView, Object _item) // ITT
  {
    // Only ItemJSON rows can be opened; anything else is logged and ignored.
    if ( ! (_item instanceof ItemJSON) )
    {
      LogHelper.error(true, this, "unexpected item type", "_item=", _item);
    }
    
    else
    {
      ItemJSON item = (ItemJSON)_item;

      // The item's getD() value is handed to AbstractTab.createTab. A null result shows a toast
      // instead of starting anything.
      AbstractTab tab = AbstractTab.createTab(item.getD());
      if ( tab == null )
      {
        // WARNING: this shouldn't happen
        //
        UIHelper.showMinorIssueToast(this, "sorry - could not show this");
      }
      else
      {
        // The new tab starts its own activity, using this activity as the starting point.
        tab.startActivity(this);
      }
    }
  }
  
  
  //
  // Configurations
  //
  
  protected void _configureData()
  {
    // Must run before _configureUI, which checks items for null.
    this.items = tab.getItems();
  }

  
  protected void _configureUI()
  {
    HIHelper.setupBackgroundView(this, uiView);
    
    // list view
    //
    if ( uiListView == null )
    {
      LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
      
    }
    
    else if ( this.items == null )
    {
      LogHelper.error(true, this, "_configureUI", "unexpected items=null");
      
    }
    
    else
    {
    
      // Reached only when both the list view and items exist; each row uses the hi_item layout.
      listViewAdapter = new ITTAdapter(R.layout.hi_item, this, this.items, null);
      
      // Same row look as the listings screen: icon shown, summary and distance hidden, styling
      // off.
      StandardGraphics graphics = new StandardGraphics();
      {
        graphics.setIconHidden(false);
        graphics.setSummaryHidden(true);
        graphics.setDistanceHidden(true);
        graphics.setStyled(false);
      }
      listViewAdapter.setStandardGraphics(graphics);
      
      // Unlike the listings screen, the holder gets no default icon.
      HIHolder holder = new HIHolder();
      listViewAdapter.setStandardHolder(holder);
      
      uiListView.setAdapter(listViewAdapter);
  
      // The title comes from the IKEY_TITLE intent extra rather than from a theme, and the nav
      // icon is passed an empty string.
      HIHelper.setNavTitle(this, uiNavTitle, this.getIntent().getStringExtra("IKEY_TITLE"));
      HIHelper.setNavIcon(this, uiNavIcon, "");
    }
  }
  
}
