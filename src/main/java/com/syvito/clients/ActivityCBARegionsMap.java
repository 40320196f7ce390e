/*
 * Shows an HTML region map from the media store in a WebView with JavaScript enabled, and turns
 * each tapped link into navigation to ActivityCBARegion. The WebViewClient takes the last path
 * segment of the tapped URL, URL-decodes it, strips a trailing " Artisans" and looks for a
 * location with that title. goCBARegion then stores the match on the current AbstractTab and
 * starts the region activity.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ActivityCBARegionsMap extends AbstractProviderActivity
  {
  private WebView webview;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	DAB.createIfNeeded(this);
  DABLL.createIfNeeded(this);
  
  // Created only once, before super.onCreate, matching the other region activities.
  if (providerHelper == null)
    {
    providerHelper = new ProviderHelper(3);
    providerHelper.onCreate();
    }
  
  
  super.onCreate(savedInstanceState);

  // Reuses the location_photos layout, which supplies the webview.
  setContentView(R.layout.location_photos);
  
  webview = (WebView)findViewById(R.id.webview);
  webview.setWebViewClient(new PhotosWebViewClient());
  webview.getSettings().setJavaScriptEnabled(true);
  webview.setBackgroundColor(App.instanceApp.getBackgroundColor());
  
  // The map is opened as a file URL built from its path in the media store.
  String path = DAB.instance.getPath("media", "region-map.html");
  String url = "file://" + path;
  if (url != null)
    {
    LogHelper.debug(true, this, "onCreate", "url=", url);
    webview.loadUrl(url);
    }
  }
	
	
  
  private class PhotosWebViewClient extends WebViewClient
    {
    @Override
    public boolean shouldOverrideUrlLoading(WebView _view, String _url)
      {
      // Take the last path segment as the clicked region
      String regionTitle = _url.replaceFirst(".*/([^/?]+).*", "$1");
      // If decoding fails, returning true swallows the tap without navigating.
      try
        {regionTitle = URLDecoder.decode(regionTitle, "utf-8");}
      catch (UnsupportedEncodingException e)
        {return true;}
      
      regionTitle = regionTitle.replaceFirst("(.*) Artisans$", "$1");

      LogHelper.debug(true,this,  "shouldOverrideUrlLoading", "url=", _url, "region=", regionTitle);
      
      // Takes the first location whose title matches; an unknown region is only logged.
      boolean found = false; 
      for (Location l : LocationManager.instance().getLocations())
        {
        if (StringHelper.isSame(l.getTitle(), regionTitle))
          {
          goCBARegion(l);
          found = true;
          break;
          }
        }
      

      if (!found)
        {
        LogHelper.debug(true, this, "shouldOverrideUrlLoading", "REGION NOT FOUND", "region=", regionTitle);
        }
      
      // The WebView never loads the link itself
      return true;
      }
    }

    
    /**
     * Same hand-off as ActivityCBARegions.onItemClick: sets both the location and the CBA region
     * on the current tab, then opens ActivityCBARegion titled with the region. A null location or
     * a missing current tab is logged and nothing opens.
     */
    void goCBARegion(Location _l)
    {
    if (_l == null)
      {
      LogHelper.error(true, this, "onCBARegion", "this should never happen - almost certainly a programming error", "l=", _l);
      return;
      }
    
    AbstractTab tab = AbstractTab.getCurrentTab();
    if (tab == null)
      {
      LogHelper.error(true, this, "onCBARegion", "this should never happen - almost certainly a programming error", "tab=", tab);
      return;
      }

    tab.setLocation(_l);
    tab.setCBARegion(_l);
    
    //Start the region tab
    Intent listCategoriesActivityIntent = new Intent();
    listCategoriesActivityIntent.putExtra("AbstractTab.title", _l.getTitle());
    listCategoriesActivityIntent.setClass(this, ActivityCBARegion.class);
    startActivity(listCategoriesActivityIntent);
    }
    
    
  }
