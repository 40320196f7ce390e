/*
 * Builds a tab host for one artisan region, taken from AbstractTab.getCurrentTab. onCreate makes
 * sure the DAB singletons and a ProviderHelper exist before the superclass runs. It then adds a
 * Detail tab, a Photos tab only when the current location has photos, and an Artisans tab that
 * uses the current tab's icon. onResume restores the stored region and its theme on the current
 * tab before resuming the ProviderHelper, and onPause pauses that helper.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.TabHost;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationDetail;
import com.syvito.android.ActivityLocationPhotos;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityTopList;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivityTab;
import com.syvito.provider.ProviderHelper;

public class ActivityCBARegion extends AbstractProviderActivityTab
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
		
		// Created only once and before super.onCreate. onPause and onResume call it without a null
		// check, so it must exist by then.
		if (providerHelper == null)
	    {
	    providerHelper = new ProviderHelper(3);
	    providerHelper.onCreate();
	    }
		
		
		super.onCreate(savedInstanceState);
		
		TabHost tabHost = getTabHost();
		// A missing tab host or current tab stops setup after logging, and no tabs are added.
		if (tabHost == null)
	    {
	    LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tabHost=", tabHost);
	    return;
	    }
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null)
		  {
		  LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
		  return;
		  }

		
		
		{
		Intent locationDetailTabIntent = new Intent();
		locationDetailTabIntent.setClass(this, ActivityLocationDetail.class);
		tabHost.addTab(
			tabHost.newTabSpec("tab_list")
			.setIndicator("Detail", DAB.context.getResources().getDrawable(R.drawable.tab_about))
			.setContent(locationDetailTabIntent)
			);
		}
		
		
		// Photos is added only when the current location reports photos, so the tabs run Detail,
		// Photos, Artisans or just Detail, Artisans.
		boolean hasPhotos = true;
		if (!AbstractTab.getCurrentTab().getLocation().hasPhotos())
		  hasPhotos = false;
		if (hasPhotos)
		  {
			Intent locationPhotosTabIntent = new Intent();
		  locationPhotosTabIntent.setClass(this, ActivityLocationPhotos.class);
		  tabHost.addTab(
		    tabHost.newTabSpec("tab_photos")
		    .setIndicator("Photos", DAB.context.getResources().getDrawable(R.drawable.tab_photos))
		    .setContent(locationPhotosTabIntent)
		    );
		  }
  	
  	{
		Intent locationsListIntent = new Intent();
		locationsListIntent.setClass(this, ActivityLocationsList.class);
		tabHost.addTab(
			tabHost.newTabSpec("tab_artisans")
			.setIndicator("Artisans", new BitmapDrawable(DAB.context.getResources(), (Bitmap)tab.getIconBitmap()))
			.setContent(locationsListIntent)
			);
  	}
  		
  	// Runs only after every tab has been added.
  	ActivityTopList.configureTabActivity(tabHost);
  	
  	DAB.analyticsTrackTab(AbstractTab.getCurrentTab());
	  }
	
	
	
  @Override
  protected void onDestroy()
    {
    LogHelper.debug(true,this, "onDestroy", "called");
    
    // Cleared here; onCreate builds a fresh helper if the activity is created again.
    providerHelper = null;
    
    System.gc();
    
    super.onDestroy();
    }
  
  
  
  /**************************************************************************************************
   * Lifecycle Events
   */
  @Override
  public void onPause()
    {
    super.onPause();
    
    providerHelper.onPause();
    }
  
  
  @Override
  public void onResume()
    {
    super.onResume();

    //Update ourselves because we may have changed
    {
    // Reapplies the region that ActivityCBARegions or ActivityCBARegionsMap stored with
    // setCBARegion. The theme title is derived from the region title: region "Coastal" looks up
    // "Coastal Artisans (Artisan Regions)". If no theme matches, the tab keeps its current theme.
    AbstractTab tab = AbstractTab.getCurrentTab();
    if (tab != null)
      {
      Location l = tab.getCBARegion();
      if (l != null)
        {
        tab.setLocation(l);
        
        String themeTitle = l.getTitle() + " Artisans (Artisan Regions)";
        Theme theme = ThemeManagerDB.instance().getThemeByTitle(themeTitle);
        if (theme != null)
          tab.setTheme(theme);
        }
      }
    }
    
    providerHelper.onResume();
    }
  }
