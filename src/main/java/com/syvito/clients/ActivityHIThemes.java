/*
 * Shows the subthemes of one theme, chosen by the IKEY_THEME_GUID intent extra, and opens the
 * tapped one through HIHelper.goTheme. onCreate needs the current tab to be a TabHIListings, then
 * binds the hi_wrapper_list views. It runs data setup before UI setup, since the list is built
 * from the subthemes _configureData copies. On each resume, if the tab's "audio_tours" setting is
 * on, it checks the HIDownloadProvider counts and may show a one-time notice about audio tour
 * downloads, with show-once flags kept in a Session. isOK reports whether guid, theme and the
 * subtheme list were all obtained.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.Session;
import com.syvito.android.StandardGraphics;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIThemes extends AbstractActivityHIDrawerBasic {
    /*
     * DATA VIEWS
     */

    private TabHIListings tab;
    /**
     * Named store for the two notice flags, created once per activity instance in onCreate.
     */
    private Session session;
    /**
     * Read from the intent in _configureData. A null value is logged, but the theme lookup still
     * runs with it.
     */
    public String guid;
    Theme theme;
    /**
     * A new list holding the subtheme references, so the adapter keeps its own list. It is null
     * when the theme was not found.
     */
    List<Theme> themes;

    /*
     * UI VIEWS
     */

    public View uiView;
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;
    public ListView uiListView;

    /*
     * LIFECYCLE
     */

    @Override
    public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);
        if (session == null) {
            // Created before the tab check, so the dialog methods have it whenever tab is
            // non-null.
            session = new Session(DAB.context, "ActivityHIThemes");
        }
        Intent intent = this.getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        try {
            // Unlike the search and offers screens, a wrong tab type here also ends onCreate. That
            // leaves tab null, so onResume shows no notices.
            this.tab = (TabHIListings)AbstractTab.getCurrentTab();
            if (tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
                return;
            }
        }
        catch (ClassCastException x) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
            return;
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
        // A non-zero "audio_tours" tab setting turns on the download notices. If onCreate returned
        // early, tab is null here and there are none.
        if (tab != null && tab.getInt("audio_tours", 0) != 0) {
            _do_audio_dialogs();
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    /*
     * TESTERS
     */

    @Override
    protected boolean isOK() {
        // Checks run in order and log only the first missing value. The result is true only when
        // guid, theme and themes are all set.
        if (guid == null) {
            LogHelper.error(true, this, "isOK", "guid == null");
        }
        else if (theme == null) {
            LogHelper.error(true, this, "isOK", "theme == null");
        }
        else if (themes == null) {
            LogHelper.error(true, this, "isOK", "locations == null");
        }
        else {
            return true;
        }
        return false;
    }


    /*
     * TABBAR UI CALLBACK
     */

    public void uiListView_onItemClick(ListView _listView, Object _item) {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
        // Only Theme rows navigate; anything else is logged and ignored.
        if ((_item instanceof Theme) == false) {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
            return;
        }
        HIHelper.goTheme(this, (Theme)_item);
    }

    /*
     * audio tour download notices
     */

    private void _do_audio_dialogs() {
        HIDownloadProvider hidp = HIDownloadProvider.instance();
        // The counts decide the notice. With 0 available, nothing shows. With 5 available and 5
        // downloaded, the downloaded notice shows. With 5 available and 2 downloaded, the
        // downloading notice shows.
        int available = hidp.available();
        int downloaded = hidp.downloaded();
        if (available == 0) {
            return;
        }
        if (available == downloaded) {
            this._do_dialog_downloaded();
        }
        else {
            this._do_dialog_downloading();
        }
    }

    void _do_dialog_downloaded() {
        // Each notice has its own flag. A user who saw the downloading notice can still see the
        // downloaded one later, but neither shows twice while the session keeps its flag.
        if (session.getBoolean("audio_downloaded_message", false) == false) {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Audio Tours Downloaded");
            alertDialog.setMessage("All the Audio Tour have been downloaded and are available even when you do not have a network connection.");
            // The OK listener does nothing; pressing the button just dismisses the dialog.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // The flag is set before show(), so every later onResume skips this notice.
            session.set("audio_downloaded_message", true);
            alertDialog.show();
        }
    }

    void _do_dialog_downloading() {
        if (session.getBoolean("audio_downloading_message", false) == false) {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Downloading Audio Tours");
            alertDialog.setMessage("We are downloading Audio Tours so they can be played without a network connection. We only download while connected via WiFi.");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            session.set("audio_downloading_message", true);
            alertDialog.show();
        }
    }

    private ITTAdapter listViewAdapter;

    /*
     * data
     */

    protected void _configureData() {
        this.guid = this.getIntent().getStringExtra("IKEY_THEME_GUID");
        if (guid == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "IKEY_THEME_GUID=", guid);
        }
        // A missing theme returns here and leaves themes null. _configureUI then logs and skips
        // the list, and isOK reports false.
        this.theme = HIHelper.getThemeByGUID(guid);
        if (theme == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME");
            return;
        }
        DAB.analyticsTrackTheme(theme);
        //
        this.themes = new ArrayList<Theme>();
        this.themes.addAll(HIHelper.getSubthemesOfTheme(theme));
    }

    /*
     * UI
     */

    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, uiView);
        // The background is set before the checks. The first missing piece is logged and the list
        // is left unbuilt.
        if (uiListView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
        }
        else if (themes == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected themes=null");
        }
        else if (theme == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
        }
        else {
            this.listViewAdapter = new ITTAdapter(R.layout.hi_item, this, themes, null);
            StandardGraphics graphics = new StandardGraphics();
            graphics.setIconHidden(false);
            graphics.setSummaryHidden(true);
            // Icons stay visible; summaries and distances are hidden for theme rows.
            graphics.setDistanceHidden(true);
            graphics.setStyled(false);
            listViewAdapter.setStandardGraphics(graphics);
            listViewAdapter.setStandardHolder(new HIHolder());
            listViewAdapter.setNoResultsMessage("No themes");
            uiListView.setAdapter(listViewAdapter);
            if (uiNavTitle != null) {
                uiNavTitle.setText(theme.getTitle());
            }
            HIHelper.setNavTitle(this, uiNavTitle, theme);
            // The nav icon comes from the theme itself, where the search and offers screens pass
            // an empty string.
            HIHelper.setNavIcon(this, uiNavIcon, theme);
        }
    }
}
