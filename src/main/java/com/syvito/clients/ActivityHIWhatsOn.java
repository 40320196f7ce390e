/*
 * Shows one theme's daily event schedule as a list, with a horizontal date slider above it and an
 * update-status line. onCreate checks the current tab, binds the views and collects the theme's
 * database locations. Each onResume rebuilds the items for the selected date, refreshes the slider
 * from the upcoming event start dates and attaches the list adapter once. The items list object is
 * created once and then shared with the list adapter. Later rebuilds clear it and refill it in
 * place, and notifyDataSetChanged shows the change. Post status and database events refresh only
 * the status text.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIWhatsOn extends AbstractActivityHIDrawerBasic {
	public static final String THEME_NAME = "What's On";

	Theme theme;
	List<LocationDB> locations;
	public String guid;
	List<AbstractItem> items;

	private HICellDateAdapter cellDateAdapter;
	private ITTAdapter listViewAdapter;

	private TabHIWhatsOn tab;
	
	// Our Cool Vertical ListView
	public ListView uiListView;

	public View uiView;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public View uiNavView;

	public ImageButton uiOpenCloseButton;
	public HorizontalListView uiSliderHorizontalListView;

	public TextView uiUpdateStatus;

	/**
	 * Life cycle: called when our activity is shown for the first time
	 */
	@Override
	public void onCreate(Bundle _bundle) {
		// Creates the shared data instances if they do not exist yet; _updateUpdateStatus reads
		// AbstractDAB.instance and _updateItems calls DAB.instance to load images.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(_bundle);

		Intent intent=getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		
		try {
			// The current tab must be a TabHIWhatsOn. A null tab, or a tab of another class, is
			// logged and onCreate returns before any layout or data is set up, so locations stays
			// null and _updateItems and _updateSliderDates return at their first check.
			tab = (TabHIWhatsOn) AbstractTab.getCurrentTab();
			if (tab == null) {
				LogHelper.error(
						true,
						this,
						"onCreate",
						"this should never happen - almost certainly a programming error",
						"tab=",
						tab);
				return;
			}
		} catch (ClassCastException x) {
			LogHelper
					.error(true,
							this,
							"onCreate",
							"this should never happen - almost certainly a programming error",
							x);
			return;
		}

		// The layout is set before the UIHelper calls and the drawer setup, because they work on
		// this activity's views.
		setContentView(R.layout.hi_wrapper_whatson);

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// Sets theme and locations here, before onResume reads them in the update methods.
		_configureData();
		_configureDrawerData();
		_configureDrawerUI();

		// Saved state is restored only after the views are bound and the data is configured.
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

		PostHelper.onCreate(this);
	}

	@Override
	protected void onPause() {
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogHelper.debug(true, this, "onResume", "called");
		// Items are built before the slider dates and the adapter, so on the first resume they use
		// today's date because cellDateAdapter is still null; the slider builds them again when it
		// selects another date.
		_updateItems();
		// _updateItems must come before _configureUI, which refuses to build the adapter while
		// items is null.
		_updateSliderDates();
		_configureUI();
		_updateUpdateStatus();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		System.gc();
		super.onDestroy();
		PostHelper.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

    
    /**
     * Web entries are the special events that _updateItems tags with id "HIWebTab". They open
     * ActivityHIWeb, and the url and title extras are added only when they are non-empty. Every
     * other AbstractItem opens its listing through HIHelper.goListing.
     */
    public void uiListView_onItemClick(ListView _listView, Object _item) {
    	if (! (_item instanceof AbstractItem)) {
    		LogHelper.error(
    				true, 
    				this, 
    				"uiListView_onItemClick", 
    				"unexpected type for _item",
    				"class=",_item.getClass());
			return;
    	}
    	
    	if (_item instanceof ItemJSON) {
			ItemJSON json_item = (ItemJSON) _item;
			if (StringHelper.isSame(json_item.getString("id", null), "HIWebTab")) {
				Intent next = new Intent();
				next.setClass(this, ActivityHIWeb.class);

				String item_url = json_item.getString("url", null);
				if (StringHelper.isNotEmpty(item_url))
					next.putExtra("IKEY_URL", item_url);

				String item_title = json_item.getTitle();
				if (StringHelper.isNotEmpty(item_title))
					next.putExtra("IKEY_TITLE", item_title);

				startActivity(next);
				return;
			}
		}

		HIHelper.goListing(this, (AbstractItem) _item, true);
    }

	public void onPostStatusUpdated(Intent _intent) {
		_updateUpdateStatus();
	}

	@Override
	public void onPostDatabaseUpdated(Intent _intent) {
		_updateUpdateStatus();
	}

    /**
     * Utility: update the status text at the bottom of the screen
     *  
     */
    public void _updateUpdateStatus() {
    	// Returns quietly when the view is not bound or the shared instance does not exist. An
    	// empty status hides the line instead of showing blank text.
    	if (uiUpdateStatus==null || AbstractDAB.instance==null)
			return;
		String status = AbstractDAB.instance.getUpdateStatus();
		if (StringHelper.isEmpty(status)) {
			UIHelper.makeVisible(uiUpdateStatus, false);
		} else {
			uiUpdateStatus.setText(status);
			UIHelper.makeVisible(uiUpdateStatus, true);
		}
	}

	/**
	 * Utility: initializes the data by collecting the database locations
	 * of the theme
	 *  
	 */
	protected void _configureData() {
		// If the theme is missing, this returns before locations is assigned, so the list and
		// slider remain empty for the activity's lifetime.
		theme = HIHelper.getThemeByTitle(THEME_NAME);
		if (theme == null) {
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME",
					"title=", THEME_NAME);
			return;
		}
		DAB.analyticsTrackGeneral(THEME_NAME);
		DAB.analyticsTrackTheme(theme);

		locations = new ArrayList<LocationDB>();

		// Only LocationDB locations are kept, since the schedule lookups below take a LocationDB;
		// other location types are dropped.
		for (Location l : HIHelper.getLocationsForTheme(theme)) {
			if (l instanceof LocationDB)
				locations.add((LocationDB) l);
		}
	}

	/**
	 * Update the date slider
	 */
	protected void _updateSliderDates() {
		if (locations == null) {
			return;
		}

		String today = DateHelper.isoFormatDate(null);

		// A set keeps each start date once even when several locations hold events on the same
		// day.
		HashSet<String> ds = new HashSet<String>();

		for (LocationDB l : locations) {
			List<JSONObject> schedule = HIScheduleItem.getEventSchedule(l, true);
			for (JSONObject eventd : schedule) {
				String event_start = ItemJSON.getString(eventd, "event_start", null);
				// ISO day strings sort in calendar order, so this string comparison keeps today
				// and later days; today itself passes because compareTo returns zero.
				if (today.compareTo(event_start) <= 0) {
					ds.add(event_start);
				}
			}
		}

		final List<Date> dates = new ArrayList<Date>();
		for (String d : ds) {
			// Strings that do not parse as ISO dates are skipped rather than shown.
			Date date = DateHelper.parseIsoDate(d);
			if (date != null) {
				dates.add(date);
			}
		}

		// Sorting makes the slider run from the earliest date, and index 0 becomes the fallback
		// selection below.
		Collections.sort(dates);

		// The adapter and click listener are set up only once; later calls hand it the new dates.
		if (cellDateAdapter == null) {
			cellDateAdapter = new HICellDateAdapter(this, dates);
			uiSliderHorizontalListView.setAdapter(cellDateAdapter);
			uiSliderHorizontalListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view,
								int _position, long _id) {
							// the adapter's dates, which each slider refresh replaces
							cellDateAdapter.selectedDate = (Date) cellDateAdapter.getItem(_position);
							cellDateAdapter.notifyDataSetChanged();
							_updateItems();
							listViewAdapter.notifyDataSetChanged();
						}
					});
		} else {
			cellDateAdapter.items = dates;
			cellDateAdapter.notifyDataSetChanged();
		}

		// make sure there is always a date selected
		{
			// Dates are compared as ISO day strings, so two Date values on the same day match even
			// if their times differ.
			boolean selectedDateFound = false;
			String sdate = DateHelper.isoFormatDate(cellDateAdapter.selectedDate);
			for (Date date : dates) {
				if (StringHelper.isSame(sdate, DateHelper.isoFormatDate(date))) {
					selectedDateFound = true;
				}
			}
			if (! selectedDateFound) {
				// With no upcoming dates the selection is left unchanged and the list keeps the
				// items already built.
				if (dates.size()>0) { 
					cellDateAdapter.selectedDate = dates.get(0);
					cellDateAdapter.notifyDataSetChanged();
					// the list follows the newly selected date
					_updateItems();
				}
			}
		}
	}

	/**
	 * Utility: builds the list items for the selected date from the
	 * schedules of the locations and the special events
	 *  
	 */
	protected void _updateItems() {
		// Without locations, items stays null and _configureUI later logs it and does not attach
		// an adapter.
		if (locations == null)
			return;
		// The list is cleared, not replaced, because the list adapter holds this same list object.
		if (items == null) {
			items = new ArrayList<AbstractItem>();
		}else {
			items.clear();
		}

		// Before the slider adapter exists, which is the case on the first resume, the list is
		// built for today.
		Date selectedDate = DateHelper.today();
		if (cellDateAdapter != null) {
			selectedDate =  cellDateAdapter.selectedDate;
		}
		String sdate = DateHelper.isoFormatDate(selectedDate);

		for (LocationDB l : locations) {
			// The second argument tells the schedule lookup whether the selected date is today.
			List<JSONObject> schedule = HIScheduleItem.getEventSchedule(l, DateHelper.isToday(selectedDate));
			for (JSONObject eventd: schedule) {
				if (StringHelper.isSame(sdate,ItemJSON.getString(eventd, "event_start", null))) {
					JSONObject nd = new JSONObject();
					// Location fields go in first and event fields second, so a key present in
					// both ends up with the event's value.
					nd.putAll(l.getD());
					nd.putAll(eventd);
					items.add(new HIScheduleItem(nd));
				}
			}
		}

		// Filtering and sorting happen before the header is assigned, so the header lands on
		// whichever schedule item sorts first.
		HIScheduleItem.filterAndSortScheduleItems(items, null);
		
		if (items.isEmpty() == false) { 
			HIScheduleItem item = (HIScheduleItem)items.get(0);
			item.sectionHeader = "Daily Schedule";
			item.setString("tintColor", "#4070a0");
		}
		
		// Add the special events for this date
		List<ItemJSON> sitems = HIHelper.specialEventsForDate(selectedDate);
		if (sitems!=null && !sitems.isEmpty()) {
			int count=0;
			// Inserting at index count keeps the special events in their own order ahead of the
			// schedule. For example, schedule [A, B] plus specials [S1, S2] becomes [S1, S2, A,
			// B], and only S1 carries the section header.
			for (ItemJSON item: sitems) {
				item.setString("id", "HIWebTab");
				if (count==0) {
					item.setString("_sectionHeader", "Special Events Schedule");
				}
				String image_path = item.getString("image_path",null);
				if (image_path!=null) {
					AbstractDAB.LoadImageParamaters params = new AbstractDAB.LoadImageParamaters();
					params.anySize = true;
					Bitmap bitmap = (Bitmap)DAB.instance.loadImagePath(DAB.instance.getCurrentFile(image_path),params);
					// When the image loads, the title is cleared so the bitmap stands alone. A
					// missing path or a failed load keeps the title.
					if (bitmap!=null) {
						item.setImageBitmap(bitmap);
						item.setString("title", null);
					}
				}
				items.add(count,item);
				count++;
			}
		}
	}

	protected void _configureUI() {
		// The background is set up on every call, even when the checks below return early.
		HIHelper.setupBackgroundView(this,uiView);
    	if (uiListView==null) {
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
    		return;
    	}
		
		if (locations==null) {
			LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
			return;
		}
		if (items==null) {
			LogHelper.error(true, this, "_configureUI", "unexpected items=null");
			return;
		}
		
    	// The adapter is created only once and keeps the items list, so later rebuilds only need
    	// notifyDataSetChanged; this happens in the slider listener after it calls _updateItems.
    	// Later calls refresh only the nav title and icon.
    	if (listViewAdapter==null) {
    		listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, items,null);
    		StandardGraphics graphics = new StandardGraphics();
    		graphics.setIconHidden(false);
    		graphics.setSummaryHidden(true);
    		graphics.setDistanceHidden(false);
    		graphics.setStyled(false);
    		listViewAdapter.setStandardGraphics(graphics);
    		HIHolder holder = new HIHolder();
    		listViewAdapter.setStandardHolder(holder);
    		listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));

    		uiListView.setAdapter(listViewAdapter);   		
    	}

    	HIHelper.setNavTitle(this,uiNavTitle,theme);
    	HIHelper.setNavIcon(this,uiNavIcon,theme);
    }
}
