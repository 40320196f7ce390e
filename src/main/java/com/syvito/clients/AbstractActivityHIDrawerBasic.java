package com.syvito.clients;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.syvito.android.ITTAdapter;
import com.syvito.common.AbstractItem;
import com.syvito.provider.AbstractProviderActivity;

import java.util.List;

/**
 * A resort screen with the drawer of menu items: the open/close button shows or hides it, an item
 * opens its tab. Subclasses call _configureDrawerData and _configureDrawerUI after binding their
 * views, and again on resume.
 */
public abstract class AbstractActivityHIDrawerBasic extends AbstractProviderActivity {

	public View uiDrawerLayout;
	public ListView uiDrawerListView;
	public ImageButton uiOpenCloseButton;
	protected ITTAdapter drawerListViewAdapter;
	protected List<AbstractItem> drawerItems;

	protected void _configureDrawerData() {
		// Items are loaded once; later calls keep the same list.
		if (drawerItems == null)
			drawerItems = HIDrawer.items();
	}

	protected void _configureDrawerUI() {
		// The adapter is made once, and only after the list view is bound and items exist. Later
		// calls, as on resume, leave the list as it is.
		if ((uiDrawerListView != null) && (drawerItems != null) && (drawerListViewAdapter == null)) {
			drawerListViewAdapter = HIDrawer.adapter(this, drawerItems);
			uiDrawerListView.setAdapter(drawerListViewAdapter);
		}
	}

	public void uiOpenCloseButton_onClick(ImageButton _button) {
		HIDrawer.toggle(uiDrawerLayout);
	}

	public void uiDrawerListView_onItemClick(ListView _listView, Object _item) {
		// Toggles the drawer before the chosen item opens.
		HIDrawer.toggle(uiDrawerLayout);
		HIDrawer.open(this, _item);
	}

	public void onPostDatabaseReady(Intent _intent) {
		recreateThisActivity();
	}

	public void onPostDatabaseUpdated(Intent _intent) {
		recreateThisActivity();
	}

	/** shows the screen again with the new data */
	public void recreateThisActivity() {
		// Starts the same intent before finishing, so the new screen keeps this one's extras.
		startActivity(getIntent());
		finish();
	}

	protected boolean isOK() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A subclass whose isOK returns false ends the screen on every resume.
		if (!isOK())
			finish();
	}
}
