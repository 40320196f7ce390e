/*
 * Shows a searchable list of listings. A ThemeSearch built in _configureData supplies the
 * locations, and an ITTAdapter renders them in uiListView. onCreate binds the hi_wrapper_list
 * views and configures data before UI, because _configureUI reads the theme. Each text change
 * becomes the theme's search string, and the adapter is then told to redraw. A typed newline is
 * stripped and closes the keyboard. Tapping a Location row opens its listing through
 * HIHelper.goListing.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.ThemeSearch;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityHISearch extends AbstractActivityHIDrawerBasic implements TextWatcher {
    /**
     * Created in _configureUI only when the list view, search field and theme are all present.
     * onTextChanged tells it to refresh after each search change.
     */
    private ITTAdapter listViewAdapter;
    /**
     * Holds the current search string. The adapter is given this theme's getLocations() list, so
     * the theme is the list's data source.
     */
    private ThemeSearch theme;
    TabHISearch    tab;

    /*
     * UI VIEWS
     */

    public View uiView;
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;
    public ListView uiListView;
    public EditText uiSearchEditText;

    /*
     * LIFECYCLE
     */

    @Override
    public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);
        Intent intent = this.getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        //
        try {
            // The current tab must be a TabHISearch. A null tab stops onCreate before any layout
            // is set.
            this.tab = ((TabHISearch)AbstractTab.getCurrentTab());
            if (tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
                return;
            }
        }
        catch (ClassCastException x) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
        }
        //
        this.setContentView(R.layout.hi_wrapper_list);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        //
        this._configureData();
        this._configureUI();
        this._configureDrawerData();
        this._configureDrawerUI();
        // Restoring saved state comes after every view is bound and configured. It pairs with
        // saveActivityStateToBundle in onSaveInstanceState.
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        PostHelper.onCreate(this);
    }

    @Override
    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        // Counterpart of the PostHelper.onCreate call at the end of onCreate.
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    /*
     * DATA
     */

    protected void _configureData() {
        this.theme = new ThemeSearch();
        // The listing type is set once here; onTextChanged later changes only the search string.
        this.theme.setLtype("listing");
        DAB.analyticsTrackGeneral("Search");
    }

    /*
     * BASIC UI
     */

    protected void _configureUI() {
        // The background is set up even when a check below fails. The checks run in order, and
        // only the first missing piece is logged, leaving the list unbuilt.
        HIHelper.setupBackgroundView(this, uiView);
        if (uiListView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
        }
        else if (uiSearchEditText == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiSearchEditText=null");
        }
        else if (theme == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
        }
        else {
            this.listViewAdapter = new ITTAdapter(R.layout.hi_item, this, theme.getLocations(), null);
            StandardGraphics graphics = new StandardGraphics();
            graphics.setIconHidden(false);
            graphics.setSummaryHidden(true);
            // Unlike the special offers and themes lists, this list shows each row's distance;
            // summaries stay hidden.
            graphics.setDistanceHidden(false);
            graphics.setStyled(false);
            listViewAdapter.setStandardGraphics(graphics);
            HIHolder holder = new HIHolder();
            listViewAdapter.setStandardHolder(holder);
            listViewAdapter.setNoResultsMessage(Translations.translate("No results", "lNoResults"));
            uiListView.setAdapter(listViewAdapter);
            HIHelper.setNavTitle(this, uiNavTitle, Translations.translate("Search", "lHISearch"));
            HIHelper.setNavIcon(this, uiNavIcon, "");
            UIHelper.makeVisible(uiSearchEditText, true);
            // Registering this activity as the watcher is what routes typing to onTextChanged and
            // afterTextChanged. It happens only when every check above passed.
            uiSearchEditText.addTextChangedListener(this);
        }
    }

    /*
     * TEXT WATCHER CALLBACK
     */

    public void afterTextChanged(Editable e) {
        String s = e.toString();
        // The replace removes everything from the newline to the end, so "museum\nx" becomes
        // "museum". Changing the Editable here triggers the watcher again, but the second pass
        // finds no newline and does nothing.
        int nx = s.indexOf("\n");
        if (nx > -1) {
            // a newline ends the search entry: strip it and close the keyboard
            e.replace(nx, s.length(), "", 0, 0);
            final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless the user explicitly forced it open.
            imm.hideSoftInputFromWindow(uiSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void beforeTextChanged (CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogHelper.debug(true, this, "onTextChanged", "search=", s);
        if (uiSearchEditText == null) {
            LogHelper.error(true, this, "onTextChanged", "this should never happen - almost certainly a programming error", "searchEditText=", uiSearchEditText);
            return;
        }
        String searchText = s.toString();
        // Searches shorter than three characters are sent as empty. "mu" clears the search, while
        // "mus" is applied as typed.
        if (searchText.length() < 3) { searchText = ""; }
        theme.setSearch(searchText);
        // Redraws the list from the theme's locations, so results follow each keystroke.
        listViewAdapter.notifyDataSetChanged();
    }


    /*
     * ITTAdapter CALLBACKS
     */

    public void uiListView_onItemClick(ListView _listView, Object _item) {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
        // Only Location rows can be opened; anything else is logged and ignored.
        if ((_item instanceof Location) == false) {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
            return;
        }
        HIHelper.goListing(this, (Location)_item, false);
    }

}
