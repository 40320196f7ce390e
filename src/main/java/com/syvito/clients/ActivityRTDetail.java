package com.syvito.clients;

import com.syvito.android.R;

/**
 * The place detail of the tour guide: the same screen in its own layout.
 */
public class ActivityRTDetail extends ActivityBFDetail {

	@Override
	protected int layoutID() {
		return R.layout.rt_activity_detail;
	}
}
