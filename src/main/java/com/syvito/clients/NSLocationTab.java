/*
 * Adds a tab tagged tab_quick_code that opens ActivityNSNeverLost and is labelled with the
 * location's client_1 value and the neverlost icon; a location with no client_1 gets no tab.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.common.Location;

public class NSLocationTab {

  public static void createTabs(Activity locationTab, Location location, TabHost tabHost) {
    if (location.getString("client_1",null)!=null) {
      Intent locationNeverLostIntent = new Intent();
      locationNeverLostIntent.setClass(locationTab, ActivityNSNeverLost.class);
      tabHost.addTab(tabHost.newTabSpec("tab_quick_code").setIndicator(location.getString("client_1",null),DAB.context.getResources().getDrawable(R.drawable.neverlost)).setContent(locationNeverLostIntent));
    }
  }
}
