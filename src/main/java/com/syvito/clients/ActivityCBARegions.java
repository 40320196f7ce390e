/*
 * Builds a two-tab host for browsing artisan regions: a Regions list shown by ActivityThemesList
 * and a Map tab shown by ActivityCBARegionsMap. Setup follows the same order as ActivityCBARegion:
 * DAB singletons and a ProviderHelper first, then super.onCreate, then tabs, but only once the tab
 * host and the current AbstractTab are present. onItemClick maps a clicked list entry back to a
 * region location by stripping a trailing " Artisans" from its title. It stores that location on
 * the current tab and opens ActivityCBARegion for it.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityThemesList;
import com.syvito.android.ActivityTopList;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;
import com.syvito.provider.ProviderHelper;

import java.util.List;

public class ActivityCBARegions extends AbstractProviderActivityTab
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
		
		// Created before super.onCreate and only once; onPause and onResume use it without a null
		// check.
		if (providerHelper == null)
	    {
	    providerHelper = new ProviderHelper(3);
	    providerHelper.onCreate();
	    }
		
		
		super.onCreate(savedInstanceState);
		
		TabHost tabHost = getTabHost();
		// If either the tab host or the current tab is missing, setup is logged and abandoned with
		// no tabs added.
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
		// Despite the variable name, this tab launches ActivityThemesList, labelled Regions with
		// the current tab's icon.
		locationDetailTabIntent.setClass(this, ActivityThemesList.class);
		tabHost.addTab(
			tabHost.newTabSpec("tab_list")
			.setIndicator("Regions", new BitmapDrawable(DAB.context.getResources(), (Bitmap)tab.getIconBitmap()))
			.setContent(locationDetailTabIntent)
			);
		}
		
		
		
    Intent locationMapTabIntent = new Intent();
  	locationMapTabIntent.setClass(this, ActivityCBARegionsMap.class);
		tabHost.addTab(tabHost.newTabSpec("tab_map")
			.setIndicator("Map", DAB.context.getResources().getDrawable(R.drawable.tab_map))
			.setContent(locationMapTabIntent)
			);
  	
		
  	ActivityTopList.configureTabActivity(tabHost);
  	
  	DAB.analyticsTrackTab(AbstractTab.getCurrentTab());
	  }
	
	
	
	
  public void onItemClick(AdapterView<?> av, View view, int position, long id)
    {
    LogHelper.debug(true,this,  "onItemClick", "position=", position);

    AbstractTab tab = AbstractTab.getCurrentTab();
    if (tab == null)
      {
      LogHelper.error(true, this, "onItemClick", "this should never happen - almost certainly a programming error", "tab=", tab);
      return;
      }
    
    // The click position indexes the current tab's location list. A position at or beyond its size
    // is logged and ignored.
    List<Location> locations = tab.getLocations();
    
    if (position >= locations.size())
      {
      LogHelper.error(true, this, "onItemClick", "ERROR - out of bounds", "position=", position, "locations.size=", locations.size());
      return;
      }
    
    Location click_location = locations.get(position);


    //Find the region name in the title
    String regionTitle = click_location.getTitle();
    // Strips a trailing " Artisans" so list titles match region titles: "Coastal Artisans" becomes
    // "Coastal". A title without that suffix is compared unchanged.
    regionTitle = regionTitle.replaceFirst("(.*) Artisans$", "$1");
    
    Location region_location = null;
    // Scans every known location and takes the first whose title StringHelper.isSame matches. With
    // no match, the click does nothing further.
    for (Location l : LocationManager.instance().getLocations())
      {
      if (StringHelper.isSame(l.getTitle(), regionTitle))
        {
        region_location = l;
        break;
        }
      }
    
    if (region_location != null)
      {
      // Setting both values lets ActivityCBARegion's onResume bring the region back through
      // getCBARegion.
      tab.setLocation(region_location);
      tab.setCBARegion(region_location);
      
      Intent listCategoriesActivityIntent = new Intent();
      // The region title goes to the next activity under the "AbstractTab.title" extra.
      listCategoriesActivityIntent.putExtra("AbstractTab.title", region_location.getTitle());
      listCategoriesActivityIntent.setClass(this, ActivityCBARegion.class);
      startActivity(listCategoriesActivityIntent);
      }
    }
	
	
  
  @Override
  protected void onDestroy()
    {
    LogHelper.debug(true,this, "onDestroy", "called");
    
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
    
    providerHelper.onResume();
    }
  }
