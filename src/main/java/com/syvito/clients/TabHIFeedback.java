/*
 * Tab that needs no database and always reports itself usable. When selected, it hands the calling
 * activity to HIHelper.sendFeedback instead of starting an activity of its own, and it never marks
 * itself as the current tab.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIFeedback extends AbstractTab {
	public static final String TAB_ID = "HIFeedbackTab";

	public TabHIFeedback(JSONObject _tabd) {
		super(_tabd, R.drawable.top_youtube);
	}

	protected TabHIFeedback(JSONObject _tabd, int _iconID) { // for potential inheritance
		super(_tabd, _iconID);
	}

	@Override
	public boolean needsDB() {
		return false;
	}

	@Override
	public boolean isOK() {
		return true;
	}

	@Override
	public void startActivity(Activity _activity) {
		HIHelper.sendFeedback(_activity);
	}
}
