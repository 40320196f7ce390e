/*
 * Sends app-internal broadcasts that name a notification and, on the receiving side, calls a
 * public method named onPost plus that name on the registered context, e.g.
 * onPostSearchIndexUpdated(Intent). Every outgoing intent is limited to the app's package and
 * carries a random token made once per process, and the receiver ignores intents without that
 * token. Activities register the one shared receiver in onCreate and remove it in onDestroy.
 */
package com.syvito.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;

public class PostHelper
{
	private final static String IKEY_TOKEN = "IKEY_TOKEN";
	/**
	 * 130 random bits written in base 32, created when the class loads, so the value changes on
	 * each process start.
	 */
	private final static String token = new BigInteger(130, new SecureRandom()).toString(32);

	// dispatches each broadcast to a matching "onPost<Notification>(Intent)" method on the receiving context
	private static BroadcastReceiver receiver = new BroadcastReceiver()
	{
		public void onReceive(Context _context, Intent _intent)
		{
			// Broadcasts lacking this process's token are dropped before any reflection happens.
			if (!token.equals(_intent.getStringExtra(IKEY_TOKEN))) return;

			String value = _intent.getStringExtra(IKEY_NOTIFICATION);

			if (!StringHelper.isEmpty(value))
			{
				String callback_name = "onPost" + value;
				try
				{
					// getMethod finds only public methods, inherited ones included; a context
					// without the callback ignores the broadcast, so a screen subscribes just by
					// declaring the method. Exceptions thrown by the callback are logged at debug
					// level and not rethrown.
					Method callback = _context.getClass().getMethod(callback_name, Intent.class);
					callback.invoke(_context, _intent);
				}
				catch (NoSuchMethodException x) {}
				catch (IllegalAccessException x)
				{
					LogHelper.debug(true, _context,"Couldn't invoke callback", "callback=", callback_name, x);
				}
				catch (InvocationTargetException x)
				{
					LogHelper.debug(true, _context,"Couldn't invoke callback", "callback=", callback_name, x);
				}
				catch (Exception x)
				{
					LogHelper.debug(true, _context,"Couldn't invoke callback", "callback=", callback_name, x);
				}
			}
		}
	};


	/**
	 * The same static receiver is registered for each activity, and each delivery passes that
	 * activity as the context that is reflected on.
	 */
	public static void onCreate(Activity _activity)
	{ _activity.registerReceiver(receiver, new IntentFilter(INTENT_POST)); }
	public static void onDestroy(Activity _activity)
	{
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which is logged and ignored here.
			_activity.unregisterReceiver(receiver);
		}
		catch (Exception x)
		{
			LogHelper.error(true,_activity,"IGNORING this error -- likely a View not set up correctly", x);
		}
	}


	public final static String INTENT_POST						= "POST_BROADCAST";
		public final static String IKEY_NOTIFICATION				= "IKEY_NOTIFICATION";
		public final static String IKEY_VALUE_STRING				= "IKEY_VALUE_STRING";
			public final static String NOTIFICATION_ITEMS_UPDATED 		= "ItemsUpdated";
			public final static String NOTIFICATION_IMAGE_UPDATED 		= "ImageUpdated";
			public final static String NOTIFICATION_FAVORITES_UPDATED	= "FavoritesUpdated";
			public final static String NOTIFICATION_STATUS_UPDATED		= "StatusUpdated";
			public final static String NOTIFICATION_DATABASE_READY		= "DatabaseReady";
			public final static String NOTIFICATION_DATABASE_LOADING	= "DatabaseLoading";
			public final static String NOTIFICATION_DATABASE_UPDATED	= "DatabaseUpdated";
			public final static String NOTIFICATION_SEARCH_INDEX_UPDATING	= "SearchIndexUpdating";
			public final static String NOTIFICATION_SEARCH_INDEX_UPDATED	= "SearchIndexUpdated";
			public final static String NOTIFICATION_LOCATION_UPDATED	= "LocationUpdated";


	public static void post(Context _context, String _notification)
	{ _post(_context, _notification, null, null); }

	public static void post(Context _context, String _notification, String _argument)
	{ _post(_context, _notification, IKEY_VALUE_STRING, _argument); }

	public static void postItemsUpdated(Context _context)
	{ _post(_context, NOTIFICATION_ITEMS_UPDATED, null, null); }

	public static void postItemsUpdated(Context _context, Object _items)
	{ _post(_context, NOTIFICATION_ITEMS_UPDATED, null, null); }

	/**
	 * Also posts ItemsUpdated, so ItemsUpdated listeners are called as well.
	 */
	public static void postImageUpdated(Context _context, String _url)
	{
		_post(_context, NOTIFICATION_IMAGE_UPDATED, IKEY_VALUE_STRING, _url);
		_post(_context, NOTIFICATION_ITEMS_UPDATED, null, null);
	}

	public static void postFavoritesUpdated(Context _context, String _guid)
	{ _post(_context, NOTIFICATION_FAVORITES_UPDATED, IKEY_VALUE_STRING, _guid); }

	public static void postDatabaseUpdated(Context _context)
	{ _post(_context, NOTIFICATION_DATABASE_UPDATED, null, null); }

	public static void postSearchIndexUpdating(Context _context, String _message)
	{ _post(_context, NOTIFICATION_SEARCH_INDEX_UPDATING, IKEY_VALUE_STRING, _message); }

	public static void postSearchIndexUpdated(Context _context)
	{ _post(_context, NOTIFICATION_SEARCH_INDEX_UPDATED, null, null); }

	public static void postLocationUpdated(Context _context)
	{ _post(_context, NOTIFICATION_LOCATION_UPDATED, null, null); }

	private static void _post(Context _context, String _notification, String _key, Object _argument)
	{
		// A null context falls back to the one from AbstractDAB.instance; if that is null too,
		// nothing is sent.
		if (_context==null) _context = AbstractDAB.instance.getContext();


		if (_context==null)
		{ LogHelper.error(true, null, "post", "_context is NULL"); }
		else
		{
			Intent intent = new Intent(INTENT_POST);
				// Limits delivery to receivers in this app's package.
				intent.setPackage(_context.getPackageName());
				intent.putExtra(IKEY_TOKEN, token);
				intent.putExtra(IKEY_NOTIFICATION, _notification);
				// The value is attached only when the argument is non-null and the key is the
				// IKEY_VALUE_STRING constant itself, compared by reference; otherwise receivers
				// reading that extra get null.
				if (_argument != null && _key == IKEY_VALUE_STRING)
				{
					intent.putExtra(_key, (String)_argument);
				}
			_context.sendBroadcast(intent);
		}
	}
}
