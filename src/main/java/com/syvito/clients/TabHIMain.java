/*
 * Abstract base for main-menu tabs that needs the database and always reports itself usable. Each
 * subclass supplies its menu entries through getItems.
 */
package com.syvito.clients;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;

import java.util.List;

import org.jsonx.JSONObject;

public abstract class TabHIMain extends AbstractTab {

	public TabHIMain(JSONObject _tabd) {
		super(_tabd, R.drawable.top_youtube);
	}

	protected TabHIMain(JSONObject _tabd, int _iconID) { // for potential inheritance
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

	/**
	 * Package-private, so only classes in com.syvito.clients can implement or call it.
	 */
	abstract List<AbstractItem> getItems();
}
