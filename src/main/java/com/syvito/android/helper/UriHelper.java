/*
 * Static helpers that pull parameters out of callback URLs and trim query strings.
 */
package com.syvito.android.helper;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Util;

import java.net.MalformedURLException;
import java.net.URL;

public class UriHelper
{

    // /////////////////////////////////////////////////////////////////
    // Static helper methods

    public static Bundle parseUrl(String url, String scheme)
    {
        // hack to prevent MalformedURLException
        url = url.replaceFirst(scheme, "http");
        Bundle bundle = null;

        try
        {
            URL u = new URL(url);
            bundle = Util.decodeUrl(u.getQuery());
            bundle.putAll(Util.decodeUrl(u.getRef()));
        }
        catch (MalformedURLException e)
        {
            Log.e((UriHelper.class).getSimpleName() + ".parseUrl", "Check your URL: " + url + " and scheme: " + scheme, e);
            // An unparseable URL gives an empty Bundle, never null.
            bundle = new Bundle();
        }
        
        return bundle;
    }
    public static String stripUrlParams(String str)
    {
        int queryStart = str.indexOf("?");
        // no query part: nothing to strip
        if (queryStart < 0)
            return str;
    	return str.substring(0, queryStart);
    }

    public static String stripExtraParamSep(String str)
    {
        // Drops the separator left by an empty first parameter: "u?&a=1" becomes "u?a=1".
        return str.replace("?&", "?");
    }
}
