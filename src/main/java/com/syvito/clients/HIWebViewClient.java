package com.syvito.clients;

import android.app.Activity;
import android.graphics.Color;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.android.DABWebViewHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes links clicked in the web view to app screens, the audio player, the dialer, email, an
 * embedded PDF viewer or the external browser.
 */
public class HIWebViewClient extends WebViewClient {

    URL lastURL;
    String stayon;
    String title;
    Activity activity;

    //--------------------------------------------------------------------------

    public HIWebViewClient(Activity _activity) {
        activity = _activity;
    }
    //--------------------------------------------------------------------------

    public HIWebViewClient(Activity _activity, String _title) {
        activity = _activity;
        title = _title;
    }
    //--------------------------------------------------------------------------

    @Override
    public boolean shouldOverrideUrlLoading(WebView _webView, String _url) {
        //---------------------------
        // Parse the URL as if it was ready to load...
        // Remember the first "stay-on" host we see loaded.
        URL url = null;
        try {
            try {
                // A malformed URL leaves url null; the checks below then still run on the raw
                // string.
                url = new URL(_url);
            } catch (MalformedURLException error) {
            }
            //---------------------------
            // Special case - operate the map - but for now hit from within the web page
            Pattern damgo_rex = Pattern.compile("^dam[^:]*://go/([^/]*)/([^/]*)");
            Matcher damgo_match = damgo_rex.matcher(_url);
            if (damgo_match.find()) {
                String damgo_mode = damgo_match.group(1);
                String damgo_where = damgo_match.group(2);
                LogHelper.debug(true, this, "shouldOverrideUrlLoading", "damgo_mode=", damgo_mode, "damgo_where=", damgo_where);
                if (StringHelper.isSame(damgo_mode, "location")) {
                    HIHelper.goListing(activity, HIHelper.getLocationByGUID(damgo_where), false);
                    return true;
                } else if (StringHelper.isSame(damgo_mode, "map")) {
                    HIHelper.goMap(activity, HIHelper.getLocationByGUID(damgo_where), false);
                }
                return true;
            }
            //---------------------------
            // See if this is a media file
            else if (_url.endsWith("mp3") || _url.endsWith("m4a")) {
                HIMediaPlayerTask task = new HIMediaPlayerTask();
                task.execute(_url);
                return true;
            }
            //---------------------------
            // See if this is a tel: link - to hand over thru to the dialer
            else if (DABWebViewHelper.handleTel(activity, _webView, _url))
                return true;
                //---------------------------
                // See if this is a mailto: link - to hand over thru to the email
            else if (DABWebViewHelper.handleMailto(activity, _webView, _url))
                return true;
                //---------------------------
                // See if this is a file: engine should nav internal
            else if (DABWebViewHelper.isFile(activity, _webView, _url))
                return false;
                //---------------------------
                // See if we are a PDF href, if so wallop it up
                else if (url != null && StringHelper.endsWith(url.getPath().toLowerCase(), "pdf")) {
                // Unencoded form kept as a fallback in case encoding throws.
                String vtoolsURL = "http://docs.google.com/gview?embedded=true&url=" + _url;
                try {
                    vtoolsURL = "http://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(_url, "utf-8");
                } catch (UnsupportedEncodingException x) {
                    LogHelper.error(true, this, "HERE:NOV26:A unexpected exception encoding url", x);
                }
                // Recorded so later navigation inside the PDF viewer is attributed to that host.
                stayon = "docs.google.com";
                _webView.loadUrl(vtoolsURL);
                // The embedded viewer needs JavaScript, so it is enabled for this web view from
                // here on.
                _webView.getSettings().setJavaScriptEnabled(true);
                _webView.setBackgroundColor(Color.WHITE);
                return true;
            }
            //---------------------------
            // Fall through - time to operate and get out
            else {
                HIHelper.goExternalWeb(activity, _url);
                return true;
            }
        }
        //---------------------------
        finally {
            if (stayon==null&&url!=null) {
                stayon = url.getHost().replaceFirst("^(www|m)[.]","");
                lastURL = url;
            }
        }
    }

    //--------------------------------------------------------------------------
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        LogHelper.debug(true, this, "ALERT=", message);
        // The alert is confirmed without display so the page script continues.
        result.confirm();
        return true;
    }
    //--------------------------------------------------------------------------
}
