/*
 * The top-level list screen. onCreate counts screen on/off broadcasts, inflates a layout chosen by
 * isCC(), and builds the tab list from the app's tab JSON, filtering entries and folding grouped
 * ones into TabSubtabs. goToTab waits for DAB.instance to be ready before opening a tab, retrying
 * every 250 ms behind a progress dialog. A self-rescheduling one-second handler refreshes the
 * update status and drains the shouldReloadList counter, which doReloadList and onDataChanged
 * increment, so list reloads always run on the main thread. onResume also checks, at most once an
 * hour once an upgrade has been shown, whether a newer package version code is published.
 */
package com.syvito.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvito.clients.CCBreakingProvider;
import com.syvito.clients.CCFeedProvider;
import com.syvito.common.AbstractDAB;
import com.syvito.common.DABUpdateDB;
import com.syvito.common.ImageManager;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

import java.util.HashMap;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ActivityTopList extends ActivityTabs
{
    /**
     * Gates the debug logging in the broadcast receivers and in onPause/onResume.
     */
    public static boolean IS_DEBUG = false;

    /**
     * Starts at 1; the SCREEN_OFF receiver decrements it and SCREEN_ON increments it, so an off
     * followed by an on gives 1 - 1 + 1 = 1 and isScreenOn() is true again.
     */
    private static int screen_on = 1;

    /**
     * Assigned in onCreate, so it always refers to the most recently created instance.
     */
    private static ActivityTopList topListActivitySingleton;

    /**
     * Receives onCreate, onResume and onDestroy from this activity's lifecycle, plus an extra
     * onResume after each list reload once the database is ready.
     */
    private BannerAdHolder bannerAdHolder = new BannerAdHolder();

    public static boolean isScreenOn()
    {
        return (screen_on > 0);
    }

    /**
     * The code below null-checks each of the views it uses before touching it, so a layout without
     * one of them is tolerated.
     */
    public View uiNavView;
    public ImageView uiBrandImageView;
    public ImageView uiNavLogoImageView;
    public ImageButton uiSplashImageButton;

    /**
     * Layout id handed to super.onCreate; chosen in onCreate from isCC().
     */
    static int splash_topr = 0;

    /**
     * Separate from IS_DEBUG so the reload path can be traced on its own.
     */
    private static boolean IS_DEBUG_RELOAD_LIST = true;
    /**
     * Count of pending list reloads; each tick of the one-second loop consumes one, so three
     * doReloadList calls lead to reloadList running on three consecutive ticks.
     */
    static int shouldReloadList = 0;

    @Override
        public void onDestroy()
        {
            // The receivers were registered on DAB.context, so they are unregistered there;
            // exceptions are swallowed because a registration in onCreate may have failed.
            if (brUserPresent != null) {
                try { DAB.context.unregisterReceiver(brUserPresent); } catch (Exception x) {}
            }
            if (brScreenOff != null) {
                try { DAB.context.unregisterReceiver(brScreenOff); } catch (Exception x) {}
            }
            if (brScreenOn != null) {
                try { DAB.context.unregisterReceiver(brScreenOn); } catch (Exception x) {}
            }

            PostHelper.onDestroy(this);
            bannerAdHolder.onDestroy(this);
            super.onDestroy();
        }

    @Override
        public void onCreate(Bundle savedInstanceState)
        {
            // The singleton, DAB, DABLL and PostHelper are set up first because the receiver
            // registration below uses DAB.context and later steps use DAB.instance.
            topListActivitySingleton = this;
            DAB.createIfNeeded(this);
            DABLL.createIfNeeded(this);
            PostHelper.onCreate(this);
            
            try { 
                // Window features must be requested before any content is added, which happens in
                // super.onCreate further down.
                this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
            }
            catch (Exception x) { 
                LogHelper.error(true, this, "ActivityTabs", "can't do FEATURE_NO_TITLE", "x=", x);
            }

            try {
                // The user-present receiver only logs.
                brUserPresent = new BroadcastReceiver() {
                    public void onReceive(Context _context, Intent _intent) {
                        LogHelper.debug(IS_DEBUG, this, "ActivityTopList.BroadcastReceiver", "ACTION_USER_PRESENT!");
                    }
                };
                // Registered on DAB.context rather than on the activity, which is why onDestroy
                // unregisters through the same context.
                DAB.context.registerReceiver(brUserPresent,new IntentFilter(Intent.ACTION_USER_PRESENT));
            }
            catch (Exception x) { 
                LogHelper.error(true, this, "ActivityTopList: can't registerReceiver for ACTION_USER_PRESENT", "x=", x);
            }
            try {
                brScreenOff = new BroadcastReceiver() {
                    public void onReceive(Context _context, Intent _intent) {
                        LogHelper.debug(IS_DEBUG, this, "ActivityTopList.BroadcastReceiver", "ACTION_SCREEN_OFF!");
                        screen_on--;
                    }
                };
                DAB.context.registerReceiver(brScreenOff,new IntentFilter(Intent.ACTION_SCREEN_OFF));
            }
            catch (Exception x) { 
                LogHelper.error(true, this, "ActivityTopList: can't registerReceiver for ACTION_SCREEN_OFF", "x=", x);
            }
            try {
                brScreenOn = new BroadcastReceiver() {
                    public void onReceive(Context _context, Intent _intent) {
                        LogHelper.debug(IS_DEBUG, this, "ActivityTopList.BroadcastReceiver", "ACTION_SCREEN_ON!");
                        screen_on++;
                    }
                };
                DAB.context.registerReceiver(brScreenOn,new IntentFilter(Intent.ACTION_SCREEN_ON));
            }
            catch (Exception x) { 
                LogHelper.error(true, this, "ActivityTopList: can't registerReceiver for ACTION_SCREEN_ON", "x=", x);
            }

            // The default layout is splash_list; isCC() switches to cc_activity_top before
            // super.onCreate inflates it.
            splash_topr = R.layout.splash_list;
            if (App.instanceApp.isCC()) splash_topr = R.layout.cc_activity_top;
            super.onCreate(savedInstanceState, splash_topr);

            // Views are bound before configureSplashImage and bannerAdHolder.onCreate, which read
            // them.
            UIHelper.bindViews(this);
            UIHelper.hookupImageButtons(this);
            configureSplashImage();
            
            bannerAdHolder.onCreate(this);

            // cross fading slideshow
            boolean useSections = App.instanceApp.getBoolean("droid.ActivityTopList.useSections", false);
            // useSections defaults to false and useSlideshow to true; with the slideshow off the
            // field stays null (onResume and reloadList check for that) and the three image views
            // are hidden.
            boolean useSlideshow = App.instanceApp.getBoolean("droid.ActivityTopList.useSlideshow", true);
            slide_overlay = (ImageView)findViewById(R.id.overlay);
            slide_0 = (ImageView)findViewById(R.id.slide_1);
            slide_1 = (ImageView)findViewById(R.id.slide_2);
            if (useSlideshow) {
                slideshow = new AnimationAlphaTimer(this);
            }
            else {
                slideshow = null;
                if (slide_overlay != null) slide_overlay.setVisibility(View.GONE);
                if (slide_0 != null) slide_0.setVisibility(View.GONE);
                if (slide_1 != null) slide_1.setVisibility(View.GONE);
            }

            try {
                // A null tab array is logged and leaves the tab list empty.
                JSONArray app_tabs = App.instanceApp.getAppTabs();
                if (app_tabs == null) {
                    LogHelper.error(true, this, "onCreate", "app_tabs=", app_tabs);
                }
                else {
                    HashMap<String,TabSubtabs> tab_groupd = new HashMap<String,TabSubtabs>();
                    String currentGroup = null;
                    for (int ati = 0; ati < app_tabs.length(); ++ati) {
                        JSONObject tabd = app_tabs.getJSONObject(ati);

                        // enabled and verify:[android]
                        if (!ItemJSON.getBoolean(tabd, "enabled", true)) continue;
                        // Every "verify" entry must equal "android": ["android","ios"] skips the
                        // tab, and an empty array keeps it.
                        JSONArray vs = ItemJSON.getJSONArray(tabd,"verify");
                        if (vs != null) {
                            boolean verified = true;
                            for (int vi = 0; vi < vs.length(); ++vi) {
                                String to_verify = ItemJSON.getString(vs,vi,null);
                                if (!StringHelper.isSame(to_verify,"android")) { verified = false; break; }
                            }
                            if (!verified) continue;
                        }
                        // Any "verify_false" entry equal to "android" skips the tab; an empty
                        // array keeps it.
                        vs = ItemJSON.getJSONArray(tabd,"verify_false");
                        if (vs != null) {
                            boolean verified = true;
                            for (int vi = 0; vi < vs.length(); ++vi) {
                                String to_verify = ItemJSON.getString(vs,vi,null);
                                if (StringHelper.isSame(to_verify,"android")) { verified = false; break; }
                            }
                            if (!verified) continue;
                        }
                        // createTab may return null, and such entries are dropped.
                        AbstractTab tab = AbstractTab.createTab(tabd);
                        if (tab == null) continue;
                        String group = ItemJSON.getString(tabd,"group",null);
                        // In section mode a header is set on the first tab of each run of equal
                        // groups and the tab stays flat: groups A, A, B, A put headers on the
                        // first, third and fourth tabs.
                        if (useSections) {
                            if (!StringHelper.isSame(group,currentGroup)) {
                                tab.setString("_sectionHeader", group);
                                currentGroup = group;
                            }
                            group = null;
                        }
                        // Otherwise a grouped tab joins a TabSubtabs created at the group's first
                        // occurrence and placed there: X(group G), Y, Z(group G) gives [G{X, Z},
                        // Y], with G's icon taken from X's groupIconImage.
                        if (group == null) {
                            tabs.add(tab);
                        }
                        else {
                            TabSubtabs tab_group = tab_groupd.get(group);
                            if (tab_group == null) {
                                JSONObject group_tabd = new JSONObject();
                                group_tabd.put("id", "group");
                                group_tabd.put("title", group);
                                String groupIconImage = ItemJSON.getString(tabd,"groupIconImage",null);
                                if (StringHelper.isNotEmpty(groupIconImage)) group_tabd.put("iconImage", groupIconImage);
                                tab_group = new TabSubtabs(group_tabd);
                                tabs.add(tab_group);
                                tab_groupd.put(group,tab_group);
                            }
                            tab_group.items.add(tab);
                        }
                    }
                }
            }
            catch (JSONException x) {
                // A JSONException stops the loop, but tabs already added are kept.
                LogHelper.error(true, this, "ActivityTopList: BIG ERROR creating tabs", "x=", x);
            }

            // Runs after the list is complete, and again in reloadList once the database is ready.
            computeTabsOK();

            // Queuing a reload lets the one-second loop show the "Loading database" dialog while
            // unpacking.
            if (DAB.instance.isUnpacking()) doReloadList();

            // When the database is already usable, the splash and any dialog are cleared right
            // away instead of waiting for the loop.
            if (DAB.instance.isReady()) {
                requestClearSplashImage();
                clearProgressDialog();
            }
            if (App.instanceApp.isCC()) {
                updateSplashImage();
                CCBreakingProvider.instance(this);
                CCFeedProvider.instance(this);
                this._updateNavLogo();
            }
            this._updateBrand();
            // Started last so the loop begins with the tab list and views in place.
            scheduledUpdateUpdateStatus();
        }

    private BroadcastReceiver brUserPresent;
    private BroadcastReceiver brScreenOff;
    private BroadcastReceiver brScreenOn;

    protected ImageView slide_0;
    protected ImageView slide_1;
    protected ImageView slide_overlay;
    private AnimationAlphaTimer slideshow;

    @Override
        public void onPause()
        {
            LogHelper.debug(IS_DEBUG, this, "onPause", "called");

            // Dismissing here keeps the dialog from outliving the window; is_active is cleared
            // only after super.onPause.
            clearProgressDialog();

            super.onPause();
            is_active = false;
        }

    /**
     * Decides whether onPostDatabaseUpdated reloads now or leaves the reload to the next goToTab.
     */
    private boolean is_active;

    @Override
        public void onResume()
        {
            LogHelper.debug(IS_DEBUG, this, "onResume", "called");

            super.onResume();

            is_active = true;

            // isLoaded keeps the images from being loaded and launched a second time.
            if (slideshow != null && !slideshow.isLoaded()) {
                // xfade stuff...
                slideshow.loadImages();
                slideshow.launch();
            }

            // Pending navigation comes first; _checkObsolete then runs after it has been cleared.
            goToNavigateToTab();
            AbstractDAB.recheckForUpdates();

            bannerAdHolder.onResume(this);

            _checkObsolete();
        }

        /** the pending navigation, if any: on resume, and when a place banner is tapped here */
        void goToNavigateToTab()
        {
            if (AbstractTab.hasNavigateToTab()) {
                AbstractTab nextTab = AbstractTab.getNavigateToTab();
                Location nextLocation = AbstractTab.getNavigateToTabLocation();
                // Cleared before navigating so a later resume does not repeat the same jump.
                AbstractTab.clearNavigateToTab();
                LogHelper.debug(false, this, "goToNavigateToTab", "nextTab=", nextTab, "nextLocation=", nextLocation);
                this.goToTab(nextTab,nextLocation);
            }
        }

    private void displayProgressDialog()
    {
        // Shown 100 ms later from a Handler on the calling thread's looper; the null check is
        // repeated under the lock, so two calls within those 100 ms produce one dialog.
        if (progressDialog == null) {
            (new Handler() {
                public void handleMessage(Message msg) {
                    synchronized (ActivityTopList.this) {
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog.show(ActivityTopList.this, "Loading...", "Please wait a few seconds", true, false);
                        }
                    }
                }
            }).sendEmptyMessageDelayed(0, 100L /*ms*/);
        }
    }

    /**
     * Set when an update arrives while the screen is inactive, and consumed by the next goToTab.
     */
    boolean pendingDatabaseUpdated = false;

    public void onPostDatabaseUpdated(Intent _intent)
    {
        LogHelper.marker(true);

        LogHelper.debug(true, this, "doPostDatabaseUpdated", "called");

        this.pendingDatabaseUpdated = true;

        // While active, the database is reloaded at once and a dialog covers it; otherwise only
        // the flag is left.
        if (this.is_active) {
            DAB.instance.reloadDatabase();
            this.pendingDatabaseUpdated = false;
            this.displayProgressDialog();
        }
    }

    private AbstractTab goToTab = null;
    private Location goToLocation = null;

    private ProgressDialog progressDialog = null;

    @Override
        protected void goToTab(AbstractTab _tab, Location _location)
        {
            // The target is kept in fields so the retry handler re-reads them; a newer goToTab
            // call replaces the target of an older pending retry.
            this.goToTab = _tab;
            this.goToLocation = _location;

            if (pendingDatabaseUpdated) {
                pendingDatabaseUpdated = false;
                // The dialog is left up because finishGoToTab dismisses it once the tab has
                // opened.
                DAB.instance.reloadDatabase();
                // do NOT clear progressDialog!
            }

            if (DAB.instance.isReady()) {
                finishGoToTab();
            }
            else if (!goToTab.needsDB()) {
                finishGoToTab();
            }
            else {
                if (progressDialog == null) {
                    this.displayProgressDialog();
                }
                // retry until the database is ready
                (new Handler() {
                    public void handleMessage(Message msg) { 
                        goToTab(goToTab,goToLocation); 
                    }
                }).sendEmptyMessageDelayed(0, 250L);
            }
        }

    protected void finishGoToTab()
    {
        if (goToTab != null) {
            AbstractTab _tab = this.goToTab;
            // handleGoToTab receives the location before the tab's activity starts, and both
            // fields are cleared afterwards so a later call starts fresh.
            _tab.handleGoToTab(this.goToLocation);
            _tab.startActivity(this);
            this.goToTab = null;
            this.goToLocation = null;
        }
        // With a dialog up, the splash is hidden after 25 ms and the dialog dismissed after 50 ms,
        // each failure only logged.
        if (progressDialog != null) {
            if (this.uiSplashImageButton != null) {
                (new Handler() {
                    public void handleMessage(Message msg) { 
                        try {
                            clearSplashImage();
                        }
                        catch (Exception x) {
                            LogHelper.error(true, this, "finishGoToTab", "unexpected exception - ignoring but hope Dialog is gone", "x=", x);
                        }
                    }
                }).sendEmptyMessageDelayed(0, 25L);
            }
            (new Handler() {
                public void handleMessage(Message msg) { 
                    try {
                        clearProgressDialog();
                    }
                    catch (Exception x) {
                        LogHelper.error(true, this, "finishGoToTab", "unexpected exception - ignoring but hope Dialog is gone", "x=", x);
                    }
                }
            }).sendEmptyMessageDelayed(0, 50L);
        }
    }

    /**
     * Static and non-blocking: it only increments the counter, and the main-thread loop performs
     * the reload.
     */
    public static void doReloadList()
    {
        LogHelper.debug(IS_DEBUG_RELOAD_LIST, ActivityTopList.class, "reloadList: called");
        ++shouldReloadList;
    }

    protected void reloadList() 
    {
        LogHelper.debug(IS_DEBUG_RELOAD_LIST, this, "doReloadList: called");

        // While unpacking, the dialog is shown directly rather than through the 100 ms delay, and
        // a failure to show it is ignored.
        if (DAB.instance.isUnpacking()) {
            if (this.progressDialog == null) {
                try { this.progressDialog = ProgressDialog.show(this, "Working...", "Loading database", true, false);  }
                catch (Exception ignore) { }
            }
        }
        LogHelper.debug(IS_DEBUG_RELOAD_LIST, this, "doReloadList: checking Ready");
        // Once ready, the tabs are recomputed, the adapter notified, and the banner provider reset
        // before the banner holder resumes.
        if (DAB.instance.isReady()) {
            LogHelper.debug(IS_DEBUG_RELOAD_LIST, this, "doReloadList: calling computeTabsOK");
            computeTabsOK();
            requestClearSplashImage();
            clearProgressDialog();
            this.topListAdapter.notifyDataSetChanged();
            BannerAdProvider.instance().reset();
            bannerAdHolder.onResume(this);
        }
        // The slideshow starts only after unpacking, and only once, because of isLoaded.
        if (DAB.instance.isUnpacked()) {
            if (slideshow != null && !slideshow.isLoaded()) {
                // xfade stuff...
                slideshow.loadImages();
                slideshow.launch();
            }
        }
        _checkObsolete();
    }

    /**
     * Re-posts itself every 1000 ms from inside the handler, forming a polling loop that refreshes
     * the update status and drains shouldReloadList on the main thread until this screen is
     * destroyed.
     */
    private void scheduledUpdateUpdateStatus() {
        (new Handler() { public void handleMessage(Message msg) { 
            if (isDestroyed()) return;
            updateUpdateStatus(); scheduledUpdateUpdateStatus();
            // The next tick is scheduled before the reload runs, and each tick performs at most
            // one reload.
            if (ActivityTopList.shouldReloadList > 0) { reloadList(); --shouldReloadList; }
        }}).sendEmptyMessageDelayed(0, 1000);
    }
    private void updateUpdateStatus() {
        // A missing updateStatus view skips both the text and the splash check.
        TextView tv = (TextView)this.findViewById(R.id.updateStatus);
        if (tv != null) {
            String status = DAB.instance.getUpdateStatus();
            // An empty status hides the view and clears its text; any other text shows it.
            if (StringHelper.isEmpty(status)) {
                tv.setVisibility(TextView.GONE);
                tv.setText("");
            }
            else {
                tv.setVisibility(TextView.VISIBLE);
                tv.setText(status);
            }
            // Runs on every tick while ready, so each second posts another splash-clear request.
            if (DAB.instance.isReady()) requestClearSplashImage();
        }
    }

    /**
     * Only logs the splash button; it changes nothing.
     */
    private void configureSplashImage()
    {
        LogHelper.debug(true, this, "OCT30:configureSplashImage", "uiSplashImageButton=", this.uiSplashImageButton);
    }
    private void updateSplashImage()
    {
        LogHelper.debug(true, this, "OCT30:updateSplashImage", "uiSplashImageButton=", this.uiSplashImageButton);
        // When isCC() and the ad URL is set, the splash shows the ad bitmap; a null bitmap leaves
        // the current image.
        if (this.uiSplashImageButton != null) {
            String adURL = App.instanceApp.ccAdURL();
            LogHelper.debug(true, this, "OCT30:updateSplashImage", "adURL=", adURL);
            if (!StringHelper.isEmpty(adURL)) {
                Bitmap adBitmap = ImageManager.getImageBitmapForURL(adURL);
                if (adBitmap != null) uiSplashImageButton.setImageBitmap(adBitmap);
            }
        }
    }

    /**
     * Repeats the update in updateSplashImage, so an ad image loaded later replaces the splash
     * picture.
     */
    public void onPostImageUpdated(Intent _intent) 
    {
        LogHelper.debug(true, this, "OCT30:onPostImageUpdated");
        if (this.uiSplashImageButton != null) {
            String adURL = App.instanceApp.ccAdURL();
            if (!StringHelper.isEmpty(adURL)) {
                Bitmap adBitmap = ImageManager.getImageBitmapForURL(adURL);
                if (adBitmap != null) uiSplashImageButton.setImageBitmap(adBitmap);
            }
        }
    }

    private void requestClearSplashImage()
    {
        if (uiSplashImageButton != null) {
            // keep the splash up longer when it shows an ad
            long delay = 1;
            String adURL = App.instanceApp.ccAdURL();
            if (!StringHelper.isEmpty(adURL)) delay = 10000;
            (new Handler() { public void handleMessage(Message msg) { clearSplashImage(); }}).sendEmptyMessageDelayed(0, delay);
        }
    }
    /**
     * Only hides the button; nothing here shows it again.
     */
    private void clearSplashImage()
    {
        if (uiSplashImageButton != null) {
            this.uiSplashImageButton.setVisibility(ImageButton.GONE);
        }
    }
    /**
     * Tapping the splash hides it at once, without waiting for the delay.
     */
    public void uiSplashImageButton_onClick(ImageButton _button)
    {
        this.clearSplashImage();
    }

    private void clearProgressDialog()
    {
        if (progressDialog != null) {
            try { progressDialog.dismiss(); } 
            catch (IllegalArgumentException x) { LogHelper.error(true, this, "finishGoToTab", "unexpected exception - ignoring but hope Dialog is gone", "x=", x); }
            catch (Exception x) { LogHelper.error(true, this, "finishGoToTab", "unexpected exception - ignoring but hope Dialog is gone", "x=", x); }
            // The field is nulled even when dismiss throws, so later calls can show a new dialog.
            this.progressDialog = null;
        }
    }

    private long t_lastCheckObsolete = 0;
    /**
     * 1000 * 60 * 60 * 1 = 3,600,000 ms, one hour; starting at 0 lets the first check run
     * immediately.
     */
    private long t_lastCheckObsoleteDelta = 1000 * 60 * 60 * 1;

    private void _checkObsolete()
    {
        boolean DEBUGF = false;

        // The timestamp is set only when the upgrade dialog is shown, so checks that find no
        // upgrade repeat on every call.
        if (System.currentTimeMillis() < (t_lastCheckObsolete + t_lastCheckObsoleteDelta)) {
            LogHelper.debug(DEBUGF, this, "Too Soon To Check");
        }
        else if (AbstractTab.hasNavigateToTab()) {
            // skipped while navigating to a tab
        }
        else {
            final DABUpdateDB.AndroidMarketVersion androidMarketVersion = ((DAB)DAB.instance).getAndroidMarketVersion();
            LogHelper.marker(DEBUGF);
            LogHelper.debug(DEBUGF, this, "androidMarketVersion="+androidMarketVersion);
            if (androidMarketVersion == null) { 
                LogHelper.debug(DEBUGF, this, "no androidMarketVersion");
            } 
            else {
                // A negative code means the installed version is unknown, and no dialog is shown.
                final int currentVersionCode = DAB.instance.getPackageVersionCode();
                if (currentVersionCode < 0) {
                    LogHelper.debug(DEBUGF, this, "no current PackageVersionCode");
                }
                else if (currentVersionCode >= androidMarketVersion.code) {
                    LogHelper.debug(DEBUGF, this, "not out of date", "this-version=", currentVersionCode, "market-version=", androidMarketVersion.code);
                }
                else {
                    LogHelper.debug(true, this, "UPGRADE UPGRADE UPGRADE!");
                    t_lastCheckObsolete = System.currentTimeMillis();
                    String lUpgradeNewVersionAvailable = "New Version Available!";
                    String lUpgradeMessage = "Press %1$s to go to the Android Market for version %2$s";
                    String lUpgradeButtonUpgrade = "Upgrade";
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(lUpgradeNewVersionAvailable);
                    // %1$s takes the button label and %2$s the published version string.
                    alertDialog.setMessage(String.format(lUpgradeMessage, lUpgradeButtonUpgrade, androidMarketVersion.version));
                    alertDialog.setButton(lUpgradeButtonUpgrade, new DialogInterface.OnClickListener() { 
                        public void onClick(DialogInterface dialog, int which) {
                            // The Upgrade button opens androidMarketVersion.url with ACTION_VIEW;
                            // Cancel only closes the dialog.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(androidMarketVersion.url));
                            ActivityTopList.this.startActivity(intent);
                        }
                    }
                    );
                    alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() { 
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
                    );
                    alertDialog.show();
                }
            }
        }
    }

    public void onPostCCFeedUpdated(Intent _intent) 
    {
        LogHelper.marker(true);

        LogHelper.debug(true, this, "onPostCCFeedUpdated", "categories=", CCFeedProvider.instance().getCategories());

        // Feed changes follow the same deferred path as other data changes.
        this.onDataChanged();
    }

    public void onPostDatabaseReady(Intent _intent)
    {
        // Logo and brand are refreshed once the database can supply images.
        this._updateNavLogo();
        this._updateBrand();
    }

    private void _updateNavLogo()
    {
        if (App.instanceApp.isCC()) {
            if (this.uiNavLogoImageView == null) {
                LogHelper.error(true, this, "this.uiNavLogoImageView == null");
            }
            else {
                // The logo comes from a fixed path through DAB.instance.loadImage, and only for
                // isCC(); a missing image is logged and the view is left unchanged.
                Bitmap logoBitmap = (Bitmap)DAB.instance.loadImage("l/media/logo.png");
                if (logoBitmap == null) {
                    LogHelper.error(true, this, "l/media/logo not found");
                }
                else {
                    this.uiNavLogoImageView.setImageBitmap(logoBitmap);
                }
            }
        }
    }

    private void _updateBrand()
    {
        if (this.uiBrandImageView == null) {
            LogHelper.error(true, this, "this.uiBrandImageView == null");
        }
        else {
            // Without a destinationBrandImage setting the brand view is left unchanged; a path
            // that fails to load is logged.
            String destinationBrandImage = App.instanceApp.getString("destinationBrandImage", null);
            if (!StringHelper.isEmpty(destinationBrandImage)) {
                Bitmap brandBitmap = (Bitmap)DAB.instance.loadImage(destinationBrandImage);
                if (brandBitmap == null) {
                    LogHelper.error(true, this, "destinationBrandImage not found", destinationBrandImage);
                }
                else {
                    this.uiBrandImageView.setImageBitmap(brandBitmap);
                }
            }
        }
    }

    @Override
        public void onDataChanged()
        {
            LogHelper.marker(true);
            LogHelper.debug(true, ActivityTopList.class, "onDataChanged");
            // The reload runs on the next tick of the one-second loop rather than here.
            doReloadList();
        }

    /**
     * Colors every tab black and the current one gray, and installs a listener that repaints the
     * same way after each tab change, so exactly one tab is gray at a time.
     */
    public static void configureTabActivity(TabHost _tabHost)
    {
        int tabColorSelected = Color.parseColor("#999999"); // dark gray
        int tabColorUnselected = Color.parseColor("#000000"); // black

        for(int i=0;i<_tabHost.getTabWidget().getChildCount();i++) {
            _tabHost.getTabWidget().getChildAt(i).setBackgroundColor(tabColorUnselected);
        }

        _tabHost.getTabWidget().getChildAt(_tabHost.getCurrentTab()).setBackgroundColor(tabColorSelected);

        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
                {
                    public void onTabChanged(String tabId)
                    {
                        for(int i=0;i<_tabHost.getTabWidget().getChildCount();i++) {
                            _tabHost.getTabWidget().getChildAt(i).setBackgroundColor(tabColorUnselected);
                        }

                        _tabHost.getTabWidget().getChildAt(_tabHost.getCurrentTab()).setBackgroundColor(tabColorSelected);
                    }
                });
    }
}
