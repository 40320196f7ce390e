package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIHelper;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * The resort screens' drawer of menu items (the staff app's for "hie"), shared by the drawer base
 * activities.
 */
class HIDrawer {

	static List<AbstractItem> items() {
		// Each call builds a fresh options tab from an empty JSON object and takes its items. The
		// staff app (isHIE) gets its own list.
		TabHIMain options = App.instanceApp.isHIE() ? new TabHIEOptions(new JSONObject()) : new TabHIMainOptions(new JSONObject());
		return options.getItems();
	}

	/** rows as in the main menu: icon and title */
	static ITTAdapter adapter(Activity _activity, List<AbstractItem> _items) {
		ITTAdapter adapter = new ITTAdapter(R.layout.hi_item, _activity, _items, null);
		StandardGraphics graphics = new StandardGraphics();
		// Each row shows the icon and title only, with no summary, distance or styling.
		graphics.setIconHidden(false);
		graphics.setSummaryHidden(true);
		graphics.setDistanceHidden(true);
		graphics.setStyled(false);
		adapter.setStandardGraphics(graphics);
		adapter.setStandardHolder(new HIHolder());
		return adapter;
	}

	/** the drawer opens and closes */
	static void toggle(View _drawer) {
		// A null drawer is ignored.
		if (_drawer != null)
			_drawer.setVisibility((_drawer.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
	}

	/** an item opens the tab its JSON names; the home entry goes back to the home screen */
	static void open(Activity _activity, Object _item) {
		// Only JSON items carry the id and tab description needed below. Anything else is logged
		// and does nothing.
		if (!(_item instanceof ItemJSON)) {
			LogHelper.error(true, _activity, "unexpected item type", "_item=", _item);
			return;
		}
		String id = ((ItemJSON) _item).getString("id", null);
		// The home entries are not opened as tabs. CLEAR_TOP with SINGLE_TOP returns to the home
		// activity already in the stack instead of stacking a new one.
		if (ActivityHIHome2014.TAB_ID.equals(id) || ActivityHIEHome.TAB_ID.equals(id)) {
			Class<?> home = ActivityHIEHome.TAB_ID.equals(id) ? ActivityHIEHome.class : ActivityHIHome2014.class;
			_activity.startActivity(new Intent(_activity, home).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			return;
		}
		// Any other item builds its tab from the item's JSON. A null result means no tab could be
		// made from it.
		AbstractTab tab = AbstractTab.createTab(((ItemJSON) _item).getD());
		if (tab == null)
			UIHelper.showMinorIssueToast(_activity, "sorry - could not show this");
		else
			tab.startActivity(_activity);
	}

	/** a pending navigation to a tab starts that tab from here */
	static void doTabNavigation(Activity _activity) {
		if (AbstractTab.hasNavigateToTab()) {
			AbstractTab tab = AbstractTab.getNavigateToTab();
			com.syvito.common.Location location = AbstractTab.getNavigateToTabLocation();
			// The pending navigation is cleared before the tab starts, so a later call does not
			// run it again.
			AbstractTab.clearNavigateToTab();
			tab.handleGoToTab(location);
			tab.startActivity(_activity);
		}
	}
}
