package com.syvito.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvito.helper.LogHelper;

/**
 * Receives the push intents handed on by the push service, and logs them.
 */
public class PushIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context _context, Intent _intent) {
		// Nothing is acted on beyond this log line. Extras are null when the intent carries none.
		LogHelper.debug(true, this, "onReceive", "action=", _intent.getAction(), "extras=", _intent.getExtras());
	}
}
