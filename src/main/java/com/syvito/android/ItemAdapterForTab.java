package com.syvito.android;

import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemGeneric;

/**
 * Shows an item of a tab's list as it is: icon, title, summary, distance and section header.
 */
public class ItemAdapterForTab implements AbstractItemAdapter {

	public AbstractItem adaptItem(AbstractItem _item) {
		ItemGeneric item = new ItemGeneric(_item);
		item.guid = _item.getGUID();
		// The section header rides in other; it is null when the item has no _sectionHeader.
		item.other = _item.getString("_sectionHeader", null);
		return item;
	}
}
