/*
 * Map activity version of the provider base activity. It creates a ProviderHelper holding only the
 * location provider, enables it on create and resume, and disables it on pause. Unlike the plain
 * activity, it keeps no running flag.
 */
package com.syvito.provider;

import android.os.Bundle;

import com.google.android.maps.MapActivity;

public abstract class AbstractProviderActivityMap extends MapActivity {

	protected ProviderHelper providerHelper;
	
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (providerHelper != null) {
			providerHelper.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		if (providerHelper != null) {
			providerHelper = null;
		}
		
		super.onDestroy();
	}
}
