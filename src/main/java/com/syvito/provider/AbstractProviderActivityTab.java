/*
 * Tab activity base that wraps its lifecycle with AbstractDAB hooks. It drives a ProviderHelper
 * holding only the location provider, which is enabled on create and resume and disabled on pause.
 */
package com.syvito.provider;

import android.app.TabActivity;
import android.os.Bundle;

import com.syvito.common.AbstractDAB;

public abstract class AbstractProviderActivityTab extends TabActivity {

	protected ProviderHelper providerHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AbstractDAB.startOnCreate(this, savedInstanceState);
		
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
		try {
			super.onResume();
			
			if (providerHelper != null) {
				providerHelper.onResume();
			}
		} finally{
			// Placed in finally so finishOnResume runs even when super.onResume or the helper's
			// enable throws.
			AbstractDAB.finishOnResume(this);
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
