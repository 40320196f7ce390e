/*
 * Shows a list of themes taken from the current tab and drills down as they are tapped. Tapping a
 * theme opens ActivityLocationsTab when it has zero or one subtheme, and otherwise opens another
 * ActivityThemesList for the subthemes. Only the title travels in the Intent; the chosen theme,
 * stack and subthemes are handed over through setThemeDetails on the current tab. A pending
 * navigate-to-tab location auto-opens the first matching theme during onCreate. onResume then
 * finishes each screen while that request remains.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityThemesList extends AbstractProviderActivity implements AdapterView.OnItemClickListener {
    
    private ListView topList;
    
    private ITTAdapter topListAdapter;

    /**
     * Assigned, if at all, by UIHelper.bindViews. onCreate checks it for null before use.
     */
    public TextView uiTitleView;
    private BannerAdHolder bannerAdHolder = new BannerAdHolder();
    
    private List<Theme> themes;
    private List<Theme> themeStack;
    private boolean hideIcons = true;
    //
    // life cycle
    //
    
    @Override public void onCreate(Bundle savedInstanceState) {
        // DAB and DABLL are created before super.onCreate, ahead of anything the base activity may
        // need from them.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.theme_list);
        PostHelper.onCreate(this);
        bannerAdHolder.onCreate(this);
        Intent intent = getIntent();        
        AbstractTab.commonActivityIntentSetup(this, intent);
        
        AbstractTab tab = AbstractTab.getCurrentTab();
        // Without a current tab the layout is shown but no adapter or click listener is attached,
        // and topList stays null.
        if (tab == null) {
            LogHelper.error(true, this, "AbstractTab.getCurrentTab is null!!????");
        } else {
            this.themes = tab.getThemes();
            this.themeStack = tab.getThemeStack();
            UIHelper.bindViews(this);
            if (uiTitleView != null) {
                // A non-empty title in the Intent wins. A missing or empty one falls back to the
                // tab's own title.
                String title = intent.getStringExtra("AbstractTab.title");
                if (StringHelper.isNotEmpty(title)) {
                    uiTitleView.setText(title);
                } else {
                    uiTitleView.setText(tab.getTitle());
                }
            }
            // The emeraldcoast destination uses its own row layout and skips the standard graphics
            // setup.
            if(App.isDestination_emeraldcoast()) {
              topListAdapter = new ITTAdapter(R.layout.itt_emeraldcoast, this, themes, null);
            } else {
              topListAdapter = new ITTAdapter(this, themes, null);
              topListAdapter.setStandardGraphics(new StandardGraphics("ActivityThemesList"));
            }
            topList = (ListView)findViewById(R.id.list);
            topList.setAdapter(topListAdapter);
            topList.setOnItemClickListener(this);
            App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
            App.instanceApp.setupListView(topList);
            
            // Themes are checked in list order, and the break means only the first theme the
            // location has is opened. This way a single activity is started.
            Location nextLocation = AbstractTab.getNavigateToTabLocation();
            if (nextLocation != null) {
                for (Theme t:themes) {
                    if (nextLocation.hasTheme(t)) {
                        _navigateToTheme(t);
                        break;
                    }
                }
            }
            DAB.analyticsTrackTheme(tab.getTheme());
        }
    }

    
    @Override protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        PostHelper.onDestroy(this);
        bannerAdHolder.onDestroy(this);
        // Nulling the adapter makes a late onPostItemsUpdated call do nothing after destroy.
        topList = null;
        topListAdapter = null;
        if (themes != null) {
            themes.clear();
        }
        themes = null;
        if (themeStack != null) {
            themeStack.clear();
        }
        themeStack = null;
        System.gc();
        super.onDestroy();
    }

    //
    // click
    //
    
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An out-of-range position is logged and ignored.
        if (position >= themes.size()) {
            LogHelper.error(true, this, "ActivityThemesList.Adapter.onItemClick", "position=", position, "themes.size=", themes.size());
        } else {
            _navigateToTheme(themes.get(position));
        }
    }
    
    private void _navigateToTheme(Theme theme) {
        Intent next;
        List<Theme> subthemes;
        // A region theme drills into the themes in that region. Any other theme resolves its
        // subthemes against the current stack, or against an empty list when there is no stack.
        if (theme.isRegion()) {
            subthemes = theme.getThemesInThisRegion();
        } else {
            if (themeStack != null) {
                LogHelper.debug(true, this, "AUG9: _navigateToTheme", "themeStack=", themeStack, "theme=", theme);
                subthemes = theme.getSubthemesUsingSuperthemes(themeStack);
            } else {
                subthemes = theme.getSubthemesUsingSuperthemes(new ArrayList<Theme>());
            }
        }
        
        LogHelper.debug(true, this, "_navigateToTheme: clicked-theme=", theme, "themeStack=", themeStack, "subthemes=", subthemes);
        
        // Zero subthemes shows this theme's locations. Exactly one skips a pointless one-row list
        // and shows that subtheme's locations. Two or more opens a new themes list. For example, a
        // theme with subthemes [Beaches] lands straight on Beaches' locations.
        if ((subthemes == null) || subthemes.isEmpty()) {
            /*
             * no subthemes - show the locations of this theme
             */
            AbstractTab.getCurrentTab().setThemeDetails(theme, themeStack, null);
            LogHelper.debug(true, this, "onItemClick: A.3", "title=", theme.getTitle());
            next = new Intent();
            next.putExtra("AbstractTab.title", theme.getTitle());
            next.setClass(this, ActivityLocationsTab.class);
            startActivity(next);            
        } else if (subthemes.size() == 1) {
            /*
             * there is exactly one subtheme - show its locations
             */
            AbstractTab.getCurrentTab().setThemeDetails(subthemes.get(0), themeStack, null);
            LogHelper.debug(true, this, "onItemClick: A.1");
            next = new Intent();
            // The title stays the tapped theme's title even though the single subtheme's locations
            // are shown.
            next.putExtra("AbstractTab.title", theme.getTitle());
            next.setClass(this, ActivityLocationsTab.class);
            startActivity(next);
        } else {
            /*
             * several subthemes - keep drilling down
             */
            AbstractTab.getCurrentTab().setThemeDetails(theme, themeStack, subthemes);
            LogHelper.debug(true, this, "onItemClick: A.2");
            next = new Intent();
            next.putExtra("AbstractTab.title", theme.getTitle());
            next.setClass(this, ActivityThemesList.class);
            startActivity(next);
        }
    }

    
    //
    // AbstractProvider delegate callbacks
    //
    
    @Override public void onResume() {
        super.onResume();
        bannerAdHolder.onResume(this);
        // Finishing each list while a navigate-to-tab request is pending unwinds the stack toward
        // the requested tab.
        if (AbstractTab.hasNavigateToTab()) {
            finish();
        }
    }
    


    //
    // Receiver Callback
    //

    /** callback from PostHelper */
    public void onPostItemsUpdated(Intent _intent) {
    	 // The null check covers PostHelper callbacks arriving after onDestroy has cleared the
    	 // adapter, or when onCreate found no current tab.
    	 if (topListAdapter != null) {            
             topListAdapter.notifyDataSetChanged();
         }
    }
    

}
