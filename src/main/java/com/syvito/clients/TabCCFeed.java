/*
 * A news-feed tab whose launch depends on a category. Until setCategory supplies one, opening it
 * shows a dialog asking the user to wait; after that it opens ActivityCCFeed and becomes the
 * current tab. It also holds one feed item for other code to set and read.
 */
package com.syvito.clients;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabCCFeed extends AbstractTab {

    public final static String TAB_ID = "CCFeed";
    private String category=null;
    CCFeedItem item = null;

    //----------------------------------------------------------------------------
    public TabCCFeed(JSONObject _d) {
        super(_d,R.drawable.top_html);
    }

    /**
     * Lets a subclass supply its own icon.
     */
    protected TabCCFeed(JSONObject _d, int _iconID) {
        super(_d, _iconID);
    }

    /**
     * Together with isOK, this reports the tab as usable without the database.
     */
    public boolean needsDB() {
        return false;
    }
    public boolean isOK() {
        return true;
    } // no dependency on the database
    //------------------------------------------------------------------------------
    public void startActivity(Activity _currentActivity) {
        // A null category means the articles have not arrived yet. The dialog's OK button only
        // dismisses it, and the tab is not made current.
        if (category==null) {
            AlertDialog alertDialog = new AlertDialog.Builder(_currentActivity).create();
            alertDialog.setTitle("Articles Loading");
            alertDialog.setMessage("Your news articles are not loaded yet ... please wait a few seconds. If this takes a long period of time, make sure you are not having network issues.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
        // Load it up
        else {
            Intent next = new Intent();
            next.setClass(_currentActivity,ActivityCCFeed.class);
            _currentActivity.startActivity(next);
            makeCurrentTab();
        }
    }
    //------------------------------------------------------------------------------
    public String getCategory() {
        return category;
    }
    /**
     * Setting a category that is not null is what lets startActivity open the feed; setting null
     * brings back the wait dialog.
     */
    public void setCategory(String _category) {
        category = _category;
    }
    //------------------------------------------------------------------------------
    public void setFeedItem(CCFeedItem _item) {
        item = _item;
    }
    public CCFeedItem getFeedItem() {
        return item;
    }
    //------------------------------------------------------------------------------
}
