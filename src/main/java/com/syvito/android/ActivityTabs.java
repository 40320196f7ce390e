/*
 * Base screen that lists tabs in a ListView and hands a tapped tab to the subclass's goToTab.
 * Subclasses fill tabs, and computeTabsOK rebuilds tabsOK from it. The adapter holds tabsOK
 * itself, so every rebuild must be followed by notifyDataSetChanged. onCreate builds both lists
 * before the adapter and registers with DAB for data changes. onDestroy removes that registration.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syvito.clients.CCBreakingProvider;
import com.syvito.clients.CCFeedProvider;
import com.syvito.clients.CCHolder;
import com.syvito.clients.TabCCFeed;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemAdapterNull;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public abstract class ActivityTabs extends AbstractProviderActivity implements AdapterView.OnItemClickListener, AbstractITAdapter.Delegate, AbstractDAB.DataChangedListener {
    
    protected ListView topList;
    
    protected AbstractITAdapter topListAdapter;
    
    /*
     * the tabs that should be displayed
     */

    protected List<AbstractTab> tabs;
    
    /*
     * computed from tabs by keeping only OK tabs, and expanding feed tabs into categories if CC
     */
    protected List<AbstractTab> tabsOK;

  /**
   * In CC mode each TabCCFeed is replaced by one new TabCCFeed per category from CCFeedProvider,
   * titled with that category. If there are no categories, a single loading placeholder stands in.
   * All other tabs are kept only when isOK. For example, tabs [feed, A ok, B not ok] with
   * categories [News, Sports] gives [News, Sports, A].
   */
  public void computeTabsOK() {
      boolean isCC = App.instanceApp.isCC();
      // The list is cleared in place rather than replaced, because the adapter keeps a reference
      // to this same list object.
      tabsOK.clear();
      for (AbstractTab tab: tabs) {
          if(isCC && tab instanceof TabCCFeed) {
              boolean any = false;
              for(String category: CCFeedProvider.instance().getCategories()) {
                  try {
                      JSONObject tabd = new JSONObject();
                      tabd.put("title", category);
                      TabCCFeed feedTab = new TabCCFeed(tabd);
                      feedTab.setCategory(category);
                      tabsOK.add(feedTab);
                      any = true;
                  } catch (JSONException x) {
                      LogHelper.error(true, this, "LocationManager.persistAnnotations", "unexpected exception", "x=", x);
                  }
              }
              if(!any) {
                  JSONObject tabd = new JSONObject();
                  ItemJSON.setString(tabd, "title", "... Stories Loading ...");
                  TabCCFeed feedTab = new TabCCFeed(tabd);
                  tabsOK.add(feedTab);
              }
          } else {
              if (tab.isOK()) {
                  tabsOK.add(tab);
              }
          }
      }
  }

    
    /**
     * A tap opens the tab with no target location.
     */
    protected void goToTab(AbstractTab _tab) {
        goToTab(_tab, null);
    }
    
    protected abstract void goToTab(AbstractTab _tab, Location _location);
    
    //
    // life cycle
    //
    
    @Override public void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.top_list);
    }

    /**
     * This overload lets a subclass supply its own layout. That layout needs views with ids list
     * and page_top_list, which are looked up below.
     */
    public void onCreate(Bundle savedInstanceState, int topLayout) {
        super.onCreate(savedInstanceState);
        
        setContentView(topLayout);
        
        // Both lists are created before the adapter is handed tabsOK. Subclasses must fill tabs
        // only after calling super.onCreate.
        tabs = new ArrayList<AbstractTab>();
        tabsOK = new ArrayList<AbstractTab>();

        topList = (ListView)findViewById(R.id.list);
        // CC mode uses the cc_item row layout with a styled, icon-less look and a CCHolder, and
        // passes null where the other branch passes this as delegate.
        if(App.instanceApp.isCC()) {
            topListAdapter = new ITTAdapter(R.layout.cc_item, this, tabsOK, null);
            StandardGraphics graphics = new StandardGraphics();
            graphics.setIconHidden(true);
            graphics.setSummaryHidden(true);
            graphics.setDistanceHidden(true);
            graphics.setStyled(true);
            graphics.setArrowHidden(false);
            topListAdapter.setStandardGraphics(graphics);
            CCHolder holder = new CCHolder();
            topListAdapter.setStandardHolder(holder);
        } else {
            topListAdapter = new ITTAdapter(this, tabsOK, this);
            topListAdapter.setStandardGraphics(new StandardGraphics("ActivityTabs"));
        }
        topList.setAdapter(topListAdapter);
        topList.setOnItemClickListener(this);
        App.instanceApp.setupBackgroundView(findViewById(R.id.page_top_list));
        App.instanceApp.setupListView(topList);
        
        // Registers for DAB data changes until onDestroy.
        DAB.instance.addDataReadyListener(this);
    }

    @Override protected void onDestroy() {
        DAB.instance.removeDataReadyListener(this);
        super.onDestroy();
    }
    
    //
    // click
    //
    
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position past the end of tabsOK is logged and ignored instead of throwing.
        if (position >= tabsOK.size()) {
            System.err.println("ActivityLocationsList.Adapter.onItemClick: ERROR: position=" + position + " but tabs.size=" + tabsOK.size());
        } else {
            goToTab(tabsOK.get(position));
        }
    }

    //
    // lower-level-locations-changed
    //

    @Override public void onDataChanged() {
    }
    
    //
    // AbstractITAdapter.Delegate
    //
    
    @Override public AbstractItemAdapter getItemAdapter() {
        // A new ItemAdapterNull is returned on each call.
        return new ItemAdapterNull();
    }
    
    /**
     * The configured icon width defaults to 0. Any value of 0 or more sets a fixed icon width
     * centred in the row; -1 or below leaves the icon's layout untouched.
     */
    @Override public void customizeHolder(StandardHolder _holder) {
        if (_holder.icon != null) {
            int iconWidth = App.instanceApp.getInt("droid.ActivityTopList.iconWidth", 0);
            if (iconWidth > -1) {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(iconWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                _holder.icon.setLayoutParams(p);
            }
        }

    }
    
    //
    // Receiver Callback
    //

    public void onPostCCBreakingUpdated(Intent _intent) {
        CCBreakingProvider.instance().showBreakingNews(this);
    }
    

}
