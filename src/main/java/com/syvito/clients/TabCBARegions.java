/*
 * A tab that opens ActivityCBARegions for the theme titled Artisan Regions, loading that theme and
 * its subthemes into the tab before the switch.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;

import java.util.List;

import org.jsonx.JSONObject;

public class TabCBARegions extends AbstractTab {

    public static String TAB_ID = "CapeBretonRegionsTab";
    String theme_name = "Artisan Regions";
    String ltype = "listing";

    //----------------------------------------------------------------------------
    public TabCBARegions(JSONObject _d) {
        super(_d,R.drawable.top_themes);
    }

    /**
     * Returns null and logs an error when no theme has that title.
     */
    private Theme getNamedTheme() {
        Theme theme = ThemeManagerDB.instance().getThemeByTitle(theme_name);
        if (theme==null) {
            LogHelper.error(true,this,"getNamedTheme: theme not found","theme_name=",theme_name);
            return null;
        }
        return theme;
    }

    //----------------------------------------------------------------------------
    @Override
    public List<Theme> _getRootThemes() {
        // Root themes are the listing themes taken from the theme database, not the named theme.
        return ThemeManagerDB.instance().themes_for_listings(false);
    }

    /**
     * A missing theme still opens the activity, just without theme details; after the launch
     * headerd is cleared and this tab is made current.
     */
    public void startActivity(Activity _currentActivity) {
        Intent next = new Intent();
        next.putExtra("AbstractTab.title","Artisan Regions");
        Theme theme = getNamedTheme();
        if (theme!=null)
            setThemeDetails(theme,null,theme.getSubthemesUsingSuperthemes(null));
        next.setClass(_currentActivity,ActivityCBARegions.class);
        _currentActivity.startActivity(next);
        headerd = null;
        makeCurrentTab();
    }

}
