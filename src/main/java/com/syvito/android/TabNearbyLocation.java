/*
 * Puts a tab on screen that lists locations near a stored reference location and starts a
 * locations activity for them. The caller sets the reference with setReferenceLocation before
 * startActivity, which builds a ThemeNearbyLocation from it. The nested adapter shapes each list
 * row: it adds a distance label and gives the reference location the tab icon with no distance.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemGeneric;
import com.syvito.common.Location;
import com.syvito.common.ThemeNearbyLocation;

import org.jsonx.JSONObject;

public class TabNearbyLocation extends AbstractTab {
	
	public static final  String TAB_ID = "NearbyLocationTab";

	/**
	 * Read back by the adapter through the current tab, so it must stay the same object that
	 * appears in the list for the identity check to match.
	 */
	private Location referenceLocation;

	/* ===========================================================================================================
	 * Constructor
	 */
	
	public TabNearbyLocation(JSONObject tabd) {
		super(tabd, R.drawable.pin_orange_32);
		this.setLocationsListItemAdapter(new ItemAdapterForNearbyLocation());
	}


	/* ===========================================================================================================
	 * Methods
	 */
	
	public void setReferenceLocation(Location _referenceLocation) {
		referenceLocation = _referenceLocation;
	}

	public Location getReferenceLocation() {
		return referenceLocation;
	}

	public void startActivity(Activity _currentActivity ) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityLocationsTab.class);
		next.putExtra("AbstractTab.title", this.getTitle());
		_currentActivity.startActivity(next);
		// The theme is built from the reference held at this moment, so a later
		// setReferenceLocation has no effect until startActivity runs again.
		theme = new ThemeNearbyLocation(referenceLocation);
		makeCurrentTab();
	}

	/* ===========================================================================================================
	 * Item Adapter
	 */

	protected class ItemAdapterForNearbyLocation extends ItemAdapterForTab {
		public AbstractItem adaptItem(AbstractItem _item) {
			ItemGeneric item = (ItemGeneric) super.adaptItem(_item);
			if (_item instanceof Location ) {
				// The label gets a "+ " prefix, so a distance string such as "2 km" is shown as "+
				// 2 km".
				item.distanceToUserAsString = "+ "+((Location) _item).getDistanceToLocationAsString();
			}
			try {
				// for the reference location, show tab icon and no distance info
				if ( _item == ((TabNearbyLocation) AbstractTab.getCurrentTab()).getReferenceLocation() ) {
					item.iconBitmap = AbstractTab.getCurrentTab().getIconBitmap();
					item.distanceToUserAsString = "";
				}	
			} catch (ClassCastException e) {
				// do nothing
			}
			return item;
		}
	}


}
