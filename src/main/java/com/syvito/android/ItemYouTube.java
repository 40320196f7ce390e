/*
 * Wraps one message of a YouTube feed as a list item: the link serves as both the item's URL and
 * its GUID, the description serves as both summary and content, and it has no icon, image,
 * position or distance. The nested comparator orders videos for a list.
 */
package com.syvito.android;

import com.syvito.common.AbstractItem;
import com.syvito.common.LL;
import com.syvito.helper.StringHelper;

import java.util.Comparator;
import java.util.Date;

import org.developerworks.android.RSSMessage;

/**
 * A video of a YouTube feed: its title, description and link.
 */
public class ItemYouTube implements AbstractItem {

	/**
	 * Every getter reads this message on each call, so the item shows whatever the message holds.
	 */
	private final RSSMessage message;

	public ItemYouTube(RSSMessage _message) {
		message = _message;
	}

	public String getYouTubeURL() { return message.getLink(); }

	public Date getPublished() { return message.getDate(); }

	public String getTitle() { return message.getTitle(); }

	public String getSummary() { return message.getDescription(); }

	public String getContent() { return message.getDescription(); }

	public String getGUID() { return message.getLink(); }

	/**
	 * Has no extra values, so every key gives back the default.
	 */
	public String getString(String _key, String _default) { return _default; }

	public Object getIconBitmap() { return null; }

	public Object getImageBitmap() { return null; }

	public LL getLL() { return null; }

	public String getDistanceToUserAsString() { return null; }

	/** newest first; without both dates, or on the same date, by title */
	public static class ItemYouTubeComparitor implements Comparator<ItemYouTube> {
		public int compare(ItemYouTube _l, ItemYouTube _r) {
			int ret = 0;
			// Newest first comes from negating the date order; if either date is missing, only the
			// title decides.
			if ((_l.getPublished() != null) && (_r.getPublished() != null))
				ret = -_l.getPublished().compareTo(_r.getPublished());
			// Equal dates, or a missing date, fall to a case-insensitive title order, with a null
			// title read through unnulled.
			if (ret == 0)
				ret = StringHelper.unnulled(_l.getTitle()).toLowerCase().compareTo(StringHelper.unnulled(_r.getTitle()).toLowerCase());
			return ret;
		}
	}
}
