package com.syvito.clients;

import android.os.Bundle;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.Location;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The staff app's What's On: the events of the tab's current theme (else "What's On"), by start,
 * each opening its listing.
 */
public class ActivityHIEWhatsOn extends AbstractActivityHIDrawerBasic {

	public View uiView;
	public ListView uiListView;
	public TextView uiNavTitle;

	private List<Location> locations = new ArrayList<Location>();

	@Override
	public void onCreate(Bundle _bundle) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(_bundle);
		AbstractTab.commonActivityIntentSetup(this, getIntent());
		setContentView(R.layout.hi_wrapper_list);
		UIHelper.bindViews(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		_configureData();
		_configureDrawerData();
		_configureDrawerUI();
		PostHelper.onCreate(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PostHelper.onDestroy(this);
	}

	void _configureData() {
		AbstractTab tab = AbstractTab.getCurrentTab();
		Theme theme = (tab instanceof TabHIEWhatsOn) ? ((TabHIEWhatsOn) tab).getCurrentTheme() : null;
		if (theme == null)
			theme = ThemeManagerDB.instance().getThemeByTitle(ActivityHIWhatsOn.THEME_NAME);
		if (theme == null) {
			LogHelper.error(true, this, "_configureData", "no What's On theme");
			return;
		}
		HIHelper.setNavTitle(this, uiNavTitle, theme.getTitle());
		locations = new ArrayList<Location>(theme.getLocations());
		LocationHelper.sortByStartFeaturedDistanceTitle(locations);
		ITTAdapter adapter = new ITTAdapter(R.layout.hi_item, this, locations, null);
		StandardGraphics graphics = new StandardGraphics();
		graphics.setDistanceHidden(true);
		graphics.setStyled(false);
		adapter.setStandardGraphics(graphics);
		adapter.setStandardHolder(new HIHolder());
		uiListView.setAdapter(adapter);
	}

	public void uiListView_onItemClick(ListView _listView, Object _item) {
		HIHelper.goListing(this, (AbstractItem) _item, true);
	}
}
