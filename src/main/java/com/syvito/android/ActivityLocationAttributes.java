/*
 * Shows a text summary of the current tab's location: its title, then labelled blocks for address,
 * phone, web, menu, booking and PDF. Each block is added only when its value is non-empty, and
 * each ends with a blank line. A missing tab, location, text view or title view makes onCreate log
 * the fault and return before any text is set. Tapping the text opens the options menu. The banner
 * holder follows resume and destroy.
 */
package com.syvito.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;

public class ActivityLocationAttributes extends AbstractProviderActivity implements View.OnClickListener { 
  
  boolean IS_DEBUG = true;
  
  private BannerAdHolder bannerAdHolder = new BannerAdHolder();

  @Override
  public void onCreate(Bundle _savedInstanceState) {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    // A ProviderHelper is created only when none is set yet, so one that already exists is kept.
    // This happens before super.onCreate runs.
    if (providerHelper == null) {
      this.providerHelper = new ProviderHelper(3);
      this.providerHelper.onCreate();      
    }
    super.onCreate(_savedInstanceState);
    setContentView(R.layout.location_attr);
    
    bannerAdHolder.onCreate(this);
    
    AbstractTab tab = AbstractTab.getCurrentTab();
    if (tab == null) {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
      return;
    }
    Location location = tab.getLocation();
    if (location == null) {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "location=", location);
      return;
    }
    
    TextView textview = (TextView)findViewById(R.id.attrTextView);
    if (textview == null) {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "textview=", textview, "R.id.attrTextView=", R.id.attrTextView);
      return;
    }
    TextView title = (TextView)findViewById(R.id.title);
    if (title == null) {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "title=", title, "R.id.title=", R.id.title);
      return;
    }
    StringBuffer message = new StringBuffer();
    String addr = location.getAddressLong("\n");
    // The distance to the user is shown only as part of the address block, so a location without
    // an address shows no distance.
    if (StringHelper.isNotEmpty(addr)) {
      // TODO this should be done in webserver instead
      if (App.isDestination_nshawaii()) {
        // extract first region theme
        Theme region = null;
        for (Theme theme : location.getThemes()) {
          if (theme.isRegion()) {
            region = theme;
            break;
          }
        }
        if (region != null) {
          message.append("Address:\n" + addr + "\n" + region.getTitle() + "\n" + location.getDistanceToUserAsString() + "\n\n");
        } else {
          message.append("Address:\n" + addr + "\n" + location.getDistanceToUserAsString() + "\n\n");
        }
      } else { 
        message.append("Address:\n" + addr + "\n" + location.getDistanceToUserAsString() + "\n\n");
      }
    }
    // The blocks always appear in this order: phone, web, menu, booking, PDF. Each one is added
    // only if its value is non-empty.
    String phone = location.getPhone();
    if (StringHelper.isNotEmpty(phone)) {
      message.append("Phone:\n" + phone + "\n\n");
    }
    String url = location.getURL();
    if (StringHelper.isNotEmpty(url)) {
      message.append("Web:\n" + url + "\n\n");
    }
    String menu = location.getMenuURL();
    if (StringHelper.isNotEmpty(menu)) {
      message.append("Menu:\n" + menu + "\n\n");
    }
    String booking = location.getBookingURL();
    if (StringHelper.isNotEmpty(booking)) {
      message.append("Booking:\n" + booking + "\n\n");
    }
    String pdf = location.getPDFURL();
    if (StringHelper.isNotEmpty(pdf)) {
      message.append("PDF:\n" + pdf + "\n\n");
    }
    // The buffer is passed directly as the text. If every field is empty, the view is left blank.
    textview.setText(message);
    title.setText(location.getTitle());
    App.instanceApp.setupBackgroundView(findViewById(R.id.page_location_detail));
    title.setTextColor(App.instanceApp.getTitleColor());
    // The body uses the same title color as the heading.
    textview.setTextColor(App.instanceApp.getTitleColor());
    textview.setOnClickListener(this);
  }
  

  @Override
  public void onResume() {
    super.onResume();
    bannerAdHolder.onResume(this);
  }
  
  @Override
  protected void onDestroy() {
    LogHelper.debug(true, this, "onDestroy", "called");
    
    bannerAdHolder.onDestroy(this);
    
    System.gc();
    super.onDestroy();
  }
  
  @Override
  public void onClick(View _view) {
    LogHelper.debug(true, this, "onClick", "called");
    // A tap anywhere on the summary text opens the options menu.
    openOptionsMenu();          
  }
  
}
