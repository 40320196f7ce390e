/*
 * Binds one AbstractItem onto a row's title, summary, distance, image, icon, arrow and
 * section-header views, with a StandardGraphics object deciding which parts are hidden and which
 * text colors apply. findViews must run first to fill the view fields from a View or an Activity.
 * Any id it does not find leaves that field null, and bind then skips that part. bind sets each
 * view's visibility both ways on every call, so binding the same holder to another item never
 * keeps the earlier item's state. instance() hands out one shared holder.
 */
package com.syvito.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

public class StandardHolder {

	// warning: make public fields in StandardHolder if you want to access them elsewhere!
	public TextView title;
	public TextView summary;
	public TextView distance;
	public ImageView icon;
	public ImageView itemImage;
	public ImageView arrow;
	public TextView sectionHeader;
	public View sectionHeaderWrapper;
	public View iconColumn;

	public View item;

	/**
	 * Text parts are shown only when the item's text is non-empty; for example, a blank summary
	 * makes the summary view GONE even when the graphics settings do not hide it.
	 */
	public void bind(AbstractItem item, StandardGraphics g) {

		if (title != null) {
			if (g.isTitleHidden()) {
				title.setVisibility(View.GONE);
			} else {
				String text = item.getTitle();
				if (StringHelper.isNotEmpty(text)) {
					title.setVisibility(View.VISIBLE);
					title.setText(text);
				} else {
					title.setVisibility(View.GONE);
				}
			}
			// The text color is only set for styled graphics; otherwise the view keeps whatever
			// color it already had.
			if (g.isStyled()) {
				title.setTextColor(g.getTitleColor());
			}
		}

		if (summary != null) {
			if (g.isSummaryHidden()) {
				summary.setVisibility(View.GONE);
			} else {
				String text = item.getSummary();
				if (StringHelper.isNotEmpty(text)) {
					summary.setVisibility(View.VISIBLE);
					summary.setText(text);
				} else {
					summary.setVisibility(View.GONE);
				}
			}
			if (g.isStyled()) {
				summary.setTextColor(g.getSummaryColor());
			}
		}

		// Becomes true when distance or icon is not hidden by the settings, even if the distance
		// text turns out empty. So with distance not hidden but no text, the distance view is GONE
		// while the icon column stays VISIBLE.
		boolean image_wrapper_visible = false;
		if (distance != null) {
			if (g.isDistanceHidden()) {
				distance.setVisibility(View.GONE);
			} else {
				image_wrapper_visible = true;
				String text = item.getDistanceToUserAsString();
				if (StringHelper.isNotEmpty(text)) {
					distance.setVisibility(View.VISIBLE);
					distance.setText(text);
				} else {
					distance.setVisibility(View.GONE);
				}
			}
			if (g.isStyled()) {
				distance.setTextColor(g.getDistanceColor());
			}
		}

		// No graphics flag is consulted here: the image shows exactly when the item yields a
		// bitmap.
		if (itemImage != null) {
			Bitmap b = imageForItem(item);

			if (b != null) {
				itemImage.setVisibility(View.VISIBLE);
				itemImage.setImageBitmap(b);
			} else {
				itemImage.setVisibility(View.GONE);
			}
		}

		if (icon != null) {
			// hide first -- then make VISIBLE when appropriate
			icon.setVisibility(View.GONE);
			if (g.isIconHidden()) {
				icon.setVisibility(View.GONE);
			} else {
				// The icon stays VISIBLE even with no bitmap; the image is set to null so a bitmap
				// from an earlier bind does not linger.
				image_wrapper_visible = true;
				icon.setVisibility(View.VISIBLE);
				Bitmap b = iconForItem(item);
				if (b != null) {
					icon.setImageBitmap(b);
				} else {
					icon.setImageBitmap(null);
				}
			}
		}

		if (iconColumn != null) {
			iconColumn.setVisibility(image_wrapper_visible ? View.VISIBLE : View.GONE);
		}

		if (arrow != null) {
			arrow.setVisibility(g.isArrowHidden() ? View.GONE : View.VISIBLE);
		}

		// Section headers
		if (null != sectionHeader && null != sectionHeaderWrapper) {
			// The header text comes from the item's "_sectionHeader" value, and the whole wrapper
			// is hidden when it is missing or empty.
			String header = item.getString("_sectionHeader", null);
			if (StringHelper.isNotEmpty(header)) {
				sectionHeaderWrapper.setVisibility(View.VISIBLE);
				sectionHeader.setText(header);
			} else {
				sectionHeaderWrapper.setVisibility(View.GONE);
			}

			// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
			// for a string it cannot parse.
			String colorString = item.getString("tintColor", null);
			if (StringHelper.isNotEmpty(colorString)) {
				sectionHeaderWrapper.setBackgroundColor(Color.parseColor(colorString));

			}
		}

	} // bind

	/**
	 * The cast requires the item to hold a Bitmap or null here, otherwise a ClassCastException is
	 * thrown.
	 */
	public Bitmap iconForItem(AbstractItem _item) {
		return (Bitmap) _item.getIconBitmap();
	}

	public Bitmap imageForItem(AbstractItem _item) {
		return (Bitmap) _item.getImageBitmap();
	}

	/**
	 * Each field is set from the lookup, so a view without one of these ids resets that field to
	 * null.
	 */
	public void findViews(View parent) {
		title = (TextView) parent.findViewById(R.id.title);
		summary = (TextView) parent.findViewById(R.id.summary);
		itemImage = (ImageView) parent.findViewById(R.id.image);
		icon = (ImageView) parent.findViewById(R.id.icon);
		iconColumn = parent.findViewById(R.id.iconColumn);
		distance = (TextView) parent.findViewById(R.id.distance);
		arrow = (ImageView) parent.findViewById(R.id.arrow);
		sectionHeader = (TextView) parent.findViewById(R.id.sectionHeader);
		sectionHeaderWrapper = parent.findViewById(R.id.sectionHeaderWrapper);
	}

	/**
	 * Looks up the same ids as the View overload, searching the activity's content view.
	 */
	public void findViews(Activity parent) {

		title = (TextView) parent.findViewById(R.id.title);
		summary = (TextView) parent.findViewById(R.id.summary);
		itemImage = (ImageView) parent.findViewById(R.id.image);
		icon = (ImageView) parent.findViewById(R.id.icon);
		iconColumn = parent.findViewById(R.id.iconColumn);
		distance = (TextView) parent.findViewById(R.id.distance);
		arrow = (ImageView) parent.findViewById(R.id.arrow);
		sectionHeader = (TextView) parent.findViewById(R.id.sectionHeader);
		sectionHeaderWrapper = parent.findViewById(R.id.sectionHeaderWrapper);

	}

	public String toString() {
		return title.getText() + " " + summary.getText() + " " + distance.getText();
	}

	/**
	 * The copy has no views found yet, so findViews has to be called on it before bind.
	 */
	public StandardHolder clone() {
		return new StandardHolder();
	}

	// -------------------------------------------------------- singleton
	private static StandardHolder singleton;

	/**
	 * Created on first call and returned on every later call.
	 */
	public static StandardHolder instance() {
		if (singleton == null) {
			singleton = new StandardHolder();
		}
		return singleton;
	}

}
