/*
 * Shows the child tabs of the current subtabs tab as a list, using the list, adapter and filtering
 * inherited from ActivityTabs. A tapped tab is opened by the tab itself through handleGoToTab and
 * startActivity. In onCreate the current tab's items are copied into tabs and filtered into
 * tabsOK, and onDataChanged re-filters them later. While a navigate-to-tab request is pending,
 * onResume finishes this screen, and the banner ad holder follows the activity's create, resume
 * and destroy calls.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvito.common.Location;
import com.syvito.helper.LogHelper;

public class ActivitySubtabs extends ActivityTabs {
    private BannerAdHolder bannerAdHolder = new BannerAdHolder();
    
    @Override protected void goToTab(AbstractTab _tab, Location _location) {
        _tab.handleGoToTab(_location);
        _tab.startActivity(this);
    }
    
    //
    // Life cycle
    //
    
    @Override public void onCreate(Bundle savedInstanceState) {
        // DAB must exist before super.onCreate, because ActivityTabs.onCreate registers this
        // activity as a listener on DAB.instance.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(savedInstanceState);
        
        bannerAdHolder.onCreate(this);
      
        Intent intent = getIntent();
        
        // The current tab read below is only looked up after this intent setup has run.
        AbstractTab.commonActivityIntentSetup(this, intent);
        
        TextView tv = (TextView) findViewById(R.id.updateStatus);
        if (tv != null) {
            tv.setVisibility(View.GONE);
        }
        
        /*
         * initialize tabs from current-tab
         */
        
        AbstractTab _tab = AbstractTab.getCurrentTab();
        if (_tab == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", _tab);
        } else if (! (_tab instanceof TabSubtabs)) {
            LogHelper.error(true, this, "onCreate", "CONFUSED!!!", "_tab=", _tab);
        } else {
            TabSubtabs tab = (TabSubtabs) _tab;
            tabs.clear();
            tabs.addAll(tab.items);
            // tabs must be filled before computeTabsOK, since tabsOK is derived from it and is the
            // list the adapter shows.
            computeTabsOK();
            LogHelper.debug(true, this, "tabs=", tab.items, "ok=", tabsOK);
        }
    }
    
    @Override public void onResume() {
        super.onResume();
        bannerAdHolder.onResume(this);
        if (AbstractTab.hasNavigateToTab()) {
            finish();
        }
    }
    
    @Override protected void onDestroy() {
        bannerAdHolder.onDestroy(this);
        super.onDestroy();
    }

    //
    // lower-level-locations-changed
    //

    @Override public void onDataChanged() {
        LogHelper.marker(true);
        LogHelper.debug(true, this, "CALLED");
        // Posting to the list's queue runs the re-filter and the adapter notify as one step on the
        // view's thread, so the adapter never sees a changed tabsOK without being told.
        topList.post(new Runnable() {
            @Override public void run() {
                computeTabsOK();
                topListAdapter.notifyDataSetChanged();
            }
        });
    }

}
