/*
 * Base activity owning a ProviderHelper built with only the location provider: providers are
 * enabled on create and resume and disabled on pause. A running flag tracks the span between
 * resume and pause.
 */
package com.syvito.provider;

import android.app.Activity;
import android.os.Bundle;

public abstract class AbstractProviderActivity extends Activity {

	protected ProviderHelper providerHelper;
	
	boolean running = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (null == providerHelper) {
			providerHelper = new ProviderHelper();
			providerHelper.onCreate();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (providerHelper != null) {
			providerHelper.onPause();
		}
		
		running = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (providerHelper != null) {
			providerHelper.onResume();
		}

		running = true;
	}

	@Override
	protected void onDestroy() {
		if (providerHelper != null) {
			// Only the reference is dropped here; onPause has already disabled the providers.
			providerHelper = null;
		}
		
		super.onDestroy();
	}

	public boolean isRunning(){
		return running;
	}
}
