/*
 * Keeps Flickr login state in a named Session and uploads photos to the Flickr REST endpoint.
 * Separate setters store the access token, display name and NSID, and clearSession removes them
 * together. postPhoto signs its text parameters with the app secret and sends them with the file
 * through AsyncRunner.
 */
package com.syvito.android.helper;

import android.os.Bundle;

import com.syvito.android.App;
import com.syvito.android.AsyncRunner;
import com.syvito.android.DAB;
import com.syvito.android.Session;
import com.syvito.helper.StringHelper;

import java.io.File;
import java.util.SortedSet;
import java.util.TreeSet;

public class FlickrHelper
{
    public static final String FLICKR_BASE_URL = "https://api.flickr.com/";

    /**
     * Read once at class initialisation from app settings; the secret is used only as the
     * signature prefix.
     */
    public final static String APP_KEY = App.instanceApp.getString("smFlickrAPIKey", null);
    public final static String APP_SECRET = App.instanceApp.getString("smFlickrAPISecret", null);

    // Key for storing state in the Preferences
    public static final String FLICKR_ACCESS_TOKEN = "flickr.accessToken";
    public static final String FLICKR_SCREEN_NAME = "flickr.screenName";
    public static final String FLICKR_NSID = "flickr.nsid";
    public static final String FLICKR_USER_NAME = "flickr.userName";
    public static final String NOT_LOGGED_IN = "Not logged in";

    private final Session session;

    public FlickrHelper ()
    {
        session = new Session(DAB.context, "FlickrHelper");
    }

    public String getUserName()
    {
    	return session.getString(FLICKR_USER_NAME , null);
    }

    public static String getSummary()
    {
    	FlickrHelper fh = new FlickrHelper();
    	// Returns an empty string instead of null or the not-logged-in placeholder, so callers can
    	// show it directly.
    	return (fh.getUserName() == null || fh.getUserName().equals(NOT_LOGGED_IN)) ? "" : fh.getUserName();
    }
    public void clearSession()
    {
    	session.remove(FLICKR_ACCESS_TOKEN);
    	session.remove(FLICKR_USER_NAME);
    	session.remove(FLICKR_SCREEN_NAME);
    	session.remove(FLICKR_NSID);
    }

    public void setUserName(String userName)
    {
        session.set(FLICKR_USER_NAME, userName);
    }

    public void setFullName(String fullName, String userName)
    {
    	// Prefers the full name and falls back to the user name when the full name is empty.
    	session.set(FLICKR_USER_NAME, StringHelper.isNotEmpty(fullName) ? fullName : userName);
    }

    public void setNsid(String nsid)
    {
    	session.set(FLICKR_NSID, nsid);
    }

    public void doLogin(String _accessToken)
    {
        session.set(FLICKR_ACCESS_TOKEN, _accessToken);
    }

    public boolean isSessionValid()
    {
        return StringHelper.isNotEmpty(session.getString(FLICKR_ACCESS_TOKEN , "")) && App.instanceApp.hasSMFlickr();
    }

    public void postPhoto(AsyncRunner.RequestListener _requestListener, File _file, String _fileName, String _contentType, String _message)
    {
        Bundle bundle = new Bundle();
        bundle.putString("api_key", APP_KEY);
        bundle.putString("auth_token", session.getString(FLICKR_ACCESS_TOKEN , ""));
        bundle.putString("description", _message);

        // Signed before the photo is added, so the signature covers only api_key, auth_token and
        // description.
        String signature = getPostSignature(bundle);
        bundle.putString("api_sig", signature);
        // Create and add the photo attachment to the Bundle
        bundle.putBundle("photo", AsyncRunner.createFileAttachment("photo", _fileName, _contentType, _file));
        post("services/upload", _requestListener, bundle);
    }

    public String getPostSignature(Bundle _bundle)
    {
        // Builds secret + key1 + value1 + key2 + value2 ... over the keys in sorted order and
        // hashes it. With secret S and keys api_key=k, auth_token=t and description=d, the input
        // is "Sapi_keykauth_tokentdescriptiond".
        SortedSet<String> sortedKeys = new TreeSet<String>(_bundle.keySet());
        StringBuilder signingKey = new StringBuilder(APP_SECRET);
        for (String bundleKey : sortedKeys)
        {
            signingKey.append(bundleKey).append(_bundle.get(bundleKey));
        }

        return StringHelper.MD5(signingKey.toString());
    }

    public void post(String _restPath, AsyncRunner.RequestListener _requestListener, Bundle _bundle)
    {
    	AsyncRunner ar = new AsyncRunner(FLICKR_BASE_URL);
        // A new runner for each call, pointed at the base URL, so _restPath is relative, e.g.
        // services/upload.
        ar.requestSynchronous(_restPath, _bundle, "POST", _requestListener);
    }
}
