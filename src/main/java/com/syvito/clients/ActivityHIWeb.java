/*
 * Shows a web page inside the drawer wrapper. onCreate reads the address from the IKEY_URL extra
 * and the heading from IKEY_TITLE, then binds the hi_wrapper_detail views. _configureUI loads the
 * page into uiWebView with JavaScript on and a white background. _configureData does nothing,
 * because both values are taken straight from the intent before configuration runs. Without a URL
 * the error is logged and the page is never loaded.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityHIWeb extends AbstractActivityHIDrawerBasic {

    /*
     * DATA VIEWS
     */

    AbstractTab     tab;

    /**
     * Taken from the IKEY_URL extra. Null means _configureUI skips loading.
     */
    public String url;
    /**
     * Falls back to "Web" when IKEY_TITLE is absent, so the nav title never receives null.
     */
    public String title;

    /*
     * UI VIEWS
     */

    public View uiView;
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;
    
    public WebView uiWebView;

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
            // Any tab type is accepted here. Only a null tab stops onCreate before the layout is
            // set.
            this.tab = AbstractTab.getCurrentTab();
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
        this.url = intent.getStringExtra("IKEY_URL");
        if (url == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "url=", url);
        }
        this.title = intent.getStringExtra("IKEY_TITLE");
        if (title == null) {
            title = "Web";
        }
        //
        this.setContentView(R.layout.hi_wrapper_detail);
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
     * DATA
     */

    protected void _configureData() {}

    /*
     * UI
     */

    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, uiView);
        if (uiView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiHomeView=null");
        }
        else if (uiWebView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null");
        }
        else if (url == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected url=null");
        }
        else {
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            uiWebView.setWebViewClient(new WebViewClient());
            WebSettings ws = uiWebView.getSettings();
            ws.setJavaScriptEnabled(true);
            // Opaque white is applied to both the web view and its wrapper, after
            // setupBackgroundView has already run on uiView.
            int bg_color = Color.parseColor("#FFFFFF");
            uiWebView.setBackgroundColor(bg_color);
            uiView.setBackgroundColor(bg_color);
            uiWebView.loadUrl(url);
            // The title here is the intent value or the "Web" fallback chosen in onCreate.
            HIHelper.setNavTitle(this, uiNavTitle, title);
            HIHelper.setNavIcon(this, uiNavIcon, "");
        }
    }

}
