/*
 * Robolectric shadow of ContextImpl that replaces each receiver passed to any of the four
 * registerReceiver overloads with a wrapper. The wrapper calls the receiver with the context's
 * outer context, which is found by reflection. The wrappers map ties each receiver to its wrapper,
 * so unregisterReceiver can remove the object that was actually registered.
 */
package com.syvito;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Hands a registered receiver the context it was registered on (an activity's, say), as Android
 * does; Robolectric hands it the activity's base ContextImpl, so callbacks that the app looks up on
 * that context (PostHelper's onPost... methods) would never be found.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowOuterContextImpl extends ShadowContextImpl {

	/**
	 * The ContextImpl instance this shadow stands for; wrap calls getOuterContext on it.
	 */
	@RealObject
	private Context contextImpl;

	/** this context's receivers and the wrappers registered for them */
	private final Map<BroadcastReceiver, BroadcastReceiver> wrappers = new IdentityHashMap<BroadcastReceiver, BroadcastReceiver>();

	/**
	 * The outer context is looked up once, at registration, and each broadcast then reaches the
	 * receiver with that same context rather than the one passed to the wrapper.
	 */
	private BroadcastReceiver wrap(final BroadcastReceiver _receiver) {
		final Context outer;
		try {
			// getDeclaredMethod searches only the runtime class itself; any reflection failure
			// becomes an IllegalStateException, so registration fails rather than delivering with
			// the wrong context.
			java.lang.reflect.Method getOuterContext = contextImpl.getClass().getDeclaredMethod("getOuterContext");
			getOuterContext.setAccessible(true);
			outer = (Context) getOuterContext.invoke(contextImpl);
		} catch (Exception x) {
			throw new IllegalStateException(x);
		}
		BroadcastReceiver wrapper = new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
				_receiver.onReceive(outer, _intent);
			}
		};
		// The map compares receivers by identity, so an overridden equals cannot merge two
		// receivers; registering the same receiver again replaces its entry with the newer
		// wrapper.
		wrappers.put(_receiver, wrapper);
		return wrapper;
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver _receiver, IntentFilter _filter) {
		return super.registerReceiver(wrap(_receiver), _filter);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver _receiver, IntentFilter _filter, int _flags) {
		return super.registerReceiver(wrap(_receiver), _filter, _flags);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver _receiver, IntentFilter _filter, String _permission, Handler _scheduler) {
		return super.registerReceiver(wrap(_receiver), _filter, _permission, _scheduler);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver _receiver, IntentFilter _filter, String _permission, Handler _scheduler, int _flags) {
		return super.registerReceiver(wrap(_receiver), _filter, _permission, _scheduler, _flags);
	}

	@Implementation
	@Override
	protected void unregisterReceiver(BroadcastReceiver _receiver) {
		// If no wrapper is recorded, the receiver itself is passed on, and super handles it as it
		// would any receiver it was given.
		BroadcastReceiver wrapper = wrappers.remove(_receiver);
		super.unregisterReceiver((wrapper != null) ? wrapper : _receiver);
	}
}
