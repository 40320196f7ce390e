/*
 * Tab that, when selected, resolves a Location by title and opens its listing through
 * HIHelper.goListing. The lookup key is the tab's "locationTitle" setting, with the tab's own
 * title used when that setting is empty. If no location matches, the user sees a short toast
 * naming the key, an error is logged, and the tab is not made current.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

import org.jsonx.JSONObject;

public class TabHIDetail extends AbstractTab {
	public static final String TAB_ID = "HIDetailTab";

	public TabHIDetail(JSONObject _tabd) {
		super(_tabd, R.drawable.top_youtube);
	}

	protected TabHIDetail(JSONObject _tabd, int _iconID) { // for potential inheritance
		super(_tabd, _iconID);
	}

	@Override
	public boolean needsDB() {
		return true;
	}

	@Override
	public boolean isOK() {
		return true;
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		String key = getString("locationTitle", null);
		// For example, a tab titled "Spa" with no "locationTitle" setting looks up "Spa".
		if (StringHelper.isEmpty(key)) {
			key = getTitle();
		}
		Location location = HIHelper.getLocationByTitle(key);
		if (location == null) {
			UIHelper.showMinorIssueToast(DAB.instance.getContext(), "Sorry, cannot find: " + key);
			LogHelper.error(true, this, "startActivity", "HIWebTab requires 'lineLocation' -- not found?");
		} else {
			HIHelper.goListing(_currentActivity, location, false);
			// The tab becomes current only after the listing was opened for a location that was
			// found.
			this.makeCurrentTab();
		}
	}
}
