/*
 * Turns each item of an events tab into a generic row like any tab item, but for a Location puts
 * its event start and times in the summary, so an events list shows when rather than what.
 */
package com.syvito.android;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemGeneric;
import com.syvito.common.Location;
import com.syvito.helper.StringHelper;

/**
 * An events list shows each event's dates (and times) on its summary line.
 */
public class ItemAdapterForEventsTab extends ItemAdapterForTab {

	@Override
	public AbstractItem adaptItem(AbstractItem _item) {
		// The parent copies the item and adds its GUID and section header, so only the summary
		// differs from other tabs.
		ItemGeneric item = (ItemGeneric) super.adaptItem(_item);
		if (_item instanceof Location) {
			Location l = (Location) _item;
			String when = l.getEventStartFormatted();
			// Start text S and times T give "S, T"; with no start the times stand alone, and with
			// no times the start stands alone.
			if (StringHelper.isNotEmpty(l.getEventTimes()))
				when = StringHelper.isEmpty(when) ? l.getEventTimes() : when + ", " + l.getEventTimes();
			// When both are empty, the summary from the copied item is kept.
			if (StringHelper.isNotEmpty(when))
				item.summary = when;
		}
		return item;
	}
}
