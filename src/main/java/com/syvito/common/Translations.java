/*
 * Holds UI label strings and a translation table loaded from the raw resource tr for the device
 * language. load must run before translate can return anything but its fallback.
 */
package com.syvito.common;

import android.content.Context;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import java.io.InputStream;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class Translations
    {
    public static String DISCOVER_ANYWHERE = "Sample City Guide";
    public static String HOME = "Home";
    public static String BACK = "Back";
    public static String MORE = "More";
    public static String ACTIONS = "Actions";
    public static String LOCATION = "Location";
    public static String EVENTS = "Events";
    public static String FAVORITES = "Favorites";
    public static String WHATS_NEARBY = "What's Nearby";
    public static String WHATS_NEAR_ME = "What's Near Me";
    public static String WELCOME = "Welcome";
    public static String TODAY = "Today";


    // months *MUST* be numbered 0-11
    public static String[] months3 = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec", "XXX", "XXX" };

    /**
     * Cached on the first translate call and not refreshed afterwards.
     */
    private static String locale = null;
    private static JSONObject trd = null;

    /**
     * Looks up group as the key in the loaded table and returns its string; when nothing is loaded
     * or the lookup throws, the passed value comes back. Example: translate("Home", "HOME") gives
     * the table's "HOME" entry, else "Home".
     */
    public static String translate( String value, String group )
        {
        if ( locale == null ) { locale = DAB.localeLanguage(); }

        if ( trd != null )
            {
            try { value = trd.getString( group ); } catch (JSONException ignore) { }
            }
        else if ( ! StringHelper.isSame( locale, "en" ) )
            {
            // no translations loaded for a non-English locale
            }

        return value;
        }

    /**
     * If loading yields null or getJSONObject throws for the current language, an error is printed
     * and trd keeps its earlier value, which is null on a first load.
     */
    public static void load( Context _context )
        {
        InputStream is = _context.getResources().openRawResource(R.raw.tr);
        JSONObject trdd = DABIO.loadJSONObjectFromInputStream(is);
        if (trdd == null)
            {
            System.err.println("HERE:JAN23.1: no translations");
            }
        else
            {
            try
                {
                trd = trdd.getJSONObject(DAB.localeLanguage());
                }
            catch ( JSONException x )
                {
                System.err.println("HERE:JAN23.3: translations error" + x);
                }
            }
        }
    }
