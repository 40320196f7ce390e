/*
 * Wraps a Facebook SDK client for one user. The constructor reads the access token and its expiry
 * from a named Session. authorize runs the login dialog, authorizeCallback passes the activity
 * result back, and doLogin copies the resulting token into the Session. Requests build a Bundle
 * carrying the current token and go through AsyncFacebookRunner, while processBitmap prepares a
 * JPEG copy of an image in the cache directory for upload. isSessionValid combines the SDK's token
 * check with the app's Facebook setting.
 */
package com.syvito.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.PostItem;
import com.syvito.android.Session;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

public class FacebookHelper
{
    // Key for storing state in the Preferences
    public static final String FACEBOOK_ACCESS_TOKEN = "facebook.accessToken";
    public static final String FACEBOOK_ACCESS_TOKEN_EXPIRES = "facebook.accessToken.expires";
    public static final String FACEBOOK_USER_NAME = "facebook.userName";
    public static final String NOT_LOGGED_IN = "Not logged in";

    /**
     * Static, so the last name set by any instance is visible to all; the persisted copy lives in
     * the Session.
     */
    public static String userName;

    public final static String[] permissionsDefault = new String[] {"publish_stream", "create_event", "rsvp_event", "publish_checkins", "offline_access"};

    /**
     * Read once when the class is initialised, so App.instanceApp must exist before this class is
     * first used.
     */
    public final static String APP_ID = App.instanceApp.getString("smFacebookID", null);

    private final Session session;
    private final Facebook facebook;

    /**
     * Every instance reloads the stored token, so state that doLogin writes in one instance
     * reaches new instances only through the Session.
     */
    public FacebookHelper ()
    {
        session = new Session(DAB.context, "FacebookHelper");
        facebook = new Facebook(APP_ID);

        facebook.setAccessToken(session.getString(FACEBOOK_ACCESS_TOKEN, null));
        facebook.setAccessExpires(session.getLong(FACEBOOK_ACCESS_TOKEN_EXPIRES, 0));
    }

    /**
     * Authorization result
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data)
    {
        // Forwards the activity result so the SDK can finish the login started by authorize.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    public void authorize(Activity _activity, Facebook.DialogListener _dialogListener)
    {
    	authorize(_activity, permissionsDefault, _dialogListener);
    }

    public void authorize(Activity _activity, String[] _permissions, Facebook.DialogListener _dialogListener)
    {
        facebook.authorize(_activity, _permissions, _dialogListener);
        LogHelper.marker(true);
        LogHelper.debug(true, this, "authorize", "isSessionValid=", isSessionValid());
    }

    public boolean isSessionValid()
    {
        return facebook.isSessionValid() && App.instanceApp.hasSMFacebook();
    }

    public void doLogin()
    {
        // Call after a successful authorize; without it the token stays only in this client and is
        // lost with the instance.
        session.set(FACEBOOK_ACCESS_TOKEN, facebook.getAccessToken());
        session.set(FACEBOOK_ACCESS_TOKEN_EXPIRES, facebook.getAccessExpires());
    }

    public void logout(final Context context)
    {
        try
        {
            facebook.logout(context);
        }
        catch (MalformedURLException ex)
        {
        	LogHelper.error(this, ex.getMessage(), ex);
        }
        catch (IOException ex)
        {
        	LogHelper.error(this, ex.getMessage(), ex);
        }
        finally
        {
            // Runs even when the SDK logout throws, so the stored token is removed in every case.
            clearSession();
        }
	}

    public void clearSession()
    {
    	session.remove(FACEBOOK_ACCESS_TOKEN);
    	session.remove(FACEBOOK_ACCESS_TOKEN_EXPIRES);
    }

    public void getMe(AsyncFacebookRunner.RequestListener _requestListener)
    {
        new AsyncFacebookRunner(facebook).request("me", _requestListener);
    }

    public void setUserName(String _userName)
    {
        userName = _userName;
    	session.set(FACEBOOK_USER_NAME, _userName);
    }

    public String getUserName()
    {
        // Returns null rather than a stale name when the token has expired or Facebook is switched
        // off in the app.
        return isSessionValid() ? session.getString(FACEBOOK_USER_NAME, null) : null;
    }

    public static String getSummary()
    {
    	return new FacebookHelper().getUserName();
    }
    public void postMessage(AsyncFacebookRunner.RequestListener _requestListener, String _message)
    {
        Bundle bundle = new Bundle();
        bundle.putString("message", _message);
        bundle.putString("access_token", facebook.getAccessToken());
        post("me/feed", _requestListener, bundle);
    }

    public void createAlbum(AsyncFacebookRunner.RequestListener _requestListener, String albumName)
    {
        Bundle bundle = new Bundle();
        bundle.putString("name", albumName);
        bundle.putString("access_token", facebook.getAccessToken());
        post("me/albums", _requestListener, bundle);
    }

    public void postPhoto(AsyncFacebookRunner.RequestListener _requestListener, Long albumId, File filePath, String message)
    {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", facebook.getAccessToken());
        if (!StringHelper.isEmpty(message))
        	bundle.putString("message", message);

        Bundle fileAttachment = new Bundle();
        fileAttachment.putString("filePath", filePath.getPath());

        bundle.putBundle("fileAttachment", fileAttachment);

        // The album ID forms the path, e.g. 123 gives "123/photos"; the file goes as a nested
        // fileAttachment bundle holding its path.
        post(albumId + "/photos", _requestListener, bundle);
    }

    public void post(String _path, AsyncFacebookRunner.RequestListener _requestListener, Bundle _bundle)
    {
        new AsyncFacebookRunner(facebook).requestSynchronous(_path, _bundle, "POST", _requestListener);
    }

    public static File processBitmap(String filePath) throws IOException
    {
    	// The cache file is named by the MD5 of the source path, so each path maps to one cached
    	// copy, which is returned as is whenever it already exists.
    	File facebookPostCache = new File(DAB.context.getCacheDir(), StringHelper.MD5(filePath));

        if (!facebookPostCache.exists())
        {
        	// rescale the file down and save in cache
            LogHelper.debug(FacebookHelper.class, "==== = = = == Processing file and creating cached image ");

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Lets the decoder's pixel memory be reclaimed under memory pressure.
            opts.inPurgeable = true;

        	Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
        	if (bm == null)
        		throw new IOException("not an image: " + filePath);

        	ByteArrayOutputStream os = new ByteArrayOutputStream();

        	bm.compress(Bitmap.CompressFormat.JPEG, PostItem.PHOTO_COMPRESSION_QUALITY, os);

        	// The bitmap is freed once its bytes are encoded, so only the byte array is held
        	// during the file write.
        	bm.recycle();

        	OutputStream fos = new FileOutputStream(facebookPostCache);
        	fos.write(os.toByteArray());
        	fos.close();
        }
        return facebookPostCache;
    }
}
