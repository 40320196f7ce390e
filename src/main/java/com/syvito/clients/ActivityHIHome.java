/*
 * Shows a home screen whose six menu entries are pie segments around a shared centre, and opens
 * the chosen section as a tab. onCreate binds the views, then _configureUI collects the six
 * segment image views in a fixed order and attaches this activity as touch listener only when all
 * six exist. onTouch maps each touch to a segment index by its angle around the centre; the index
 * from ACTION_DOWN is kept in segmentDown and highlighted, and a matching ACTION_UP builds an
 * ItemJSON for that section and starts it through AbstractTab.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;

public class ActivityHIHome extends AbstractActivityHIDrawerBasic implements android.view.View.OnTouchListener {
	public static String TAB_ID = "HIMainTab";

	// variables: members ================================
	public View uiHomeView;
	public View uiTouchView;
	public View uiNavView;
	public ImageView uiNavIcon;
	public TextView uiNavTitle;
	public ImageButton uiOpenCloseButton;
	/**
	 * Index order is 0 play through 5 transportation, the same indices used by the drawable arrays
	 * and the switch in onTouch; stays null when _configureUI finds uiHomeView or uiTouchView
	 * unbound.
	 */
	public ArrayList<ImageView> segmentImageViews;
	public ImageView uiPlayImageView; 
	public ImageView uiFoodImageView; 
	public ImageView uiStayImageView; 
	public ImageView uiWeatherImageView; 
	public ImageView uiPOIImageView; 
	public ImageView uiTransportationImageView; 
	
	// events ================================
	@Override
	public void onCreate(Bundle _bundle) {
		// DAB and DABLL are created first, and the layout is set before super.onCreate, so the
		// base class starts with the content view in place.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		setContentView(R.layout.hi_wrapper_home);
		super.onCreate(_bundle);
		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		// Fields are bound here, before _configureUI reads them and treats null ones as errors.
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		_configureData();
		_configureUI();

		_configureDrawerData();
		_configureDrawerUI();

		// Saved state is applied after UI and drawer setup, so it lands on top of their defaults.
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

		PostHelper.onCreate(this);
		
		DAB.analyticsTrackGeneral("Home");
	}

	@Override
	protected void onPause() {
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		LogHelper.debug(true, this, "onResume", "called");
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

	@Override
	public void recreateThisActivity() {
	}

	// methods ================================
	protected void _configureData() {
		// nothing for this class
	}


	/**
	 * Logs the view tree below _v depth first, tagging each child as depth:index with its id in
	 * hex, e.g. 1:2 for the third child of a child of the root; a view that is not a ViewGroup
	 * logs nothing.
	 */
	protected void _dump(View _v, int depth) {
		if (_v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)_v;
			for (int i=0; i<vg.getChildCount();i++) {
				View child = vg.getChildAt(i);
				LogHelper.debug(true, this, depth+":"+i, "child=", child,"ID=", String.format("%x", child.getId()));
				_dump(child, depth+1);
			}
		}
	}
	
	/**
	 * When uiHomeView is unbound it logs the lookup details and dumps the window's view tree; a
	 * missing uiTouchView or segment view leaves the touch listener unset, so the menu never
	 * reacts.
	 */
	protected void _configureUI() {
		if (uiHomeView==null) {
			LogHelper.error(true, this, "_configureUI", "unexpected uiHomeView=null");
			LogHelper.debug(true, this, "_configureUI", "R.id.uiHomeView=", R.id.uiHomeView, "activity=", this, "find=", findViewById(R.id.uiHomeView), "vg=", (ViewGroup)getWindow().getDecorView());
			this._dump((ViewGroup)getWindow().getDecorView(), 0);
		}
		else if (uiTouchView==null) LogHelper.error(true, this, "_configureUI", "unexpected uiTouchView=null");
		else {
			segmentImageViews = new ArrayList<ImageView>(6);
			if (uiPlayImageView!=null) segmentImageViews.add(uiPlayImageView);
			if (uiFoodImageView!=null) segmentImageViews.add(uiFoodImageView);
			if (uiStayImageView!=null) segmentImageViews.add(uiStayImageView);
			if (uiWeatherImageView!=null) segmentImageViews.add(uiWeatherImageView);
			if (uiPOIImageView!=null) segmentImageViews.add(uiPOIImageView);
			if (uiTransportationImageView!=null) segmentImageViews.add(uiTransportationImageView);
			if (segmentImageViews.size()!=6) LogHelper.error(true, this, "_configureUI", "unexpected missing segmentImageViews");
			else {
				// The listener is attached only with all six views in the list, so onTouch's
				// lookup by a clamped 0 to 5 index always finds an entry.
				uiTouchView.setOnTouchListener(this);
				HIHelper.setupBackgroundView(this, uiHomeView);
			}
		}
	}
	
	/**
	 * Opens the options tab; a null result from AbstractTab.createTab shows a toast instead.
	 */
	public void uiOpenCloseButton_onClickOLD(ImageButton _button) {
		ItemJSON item = new ItemJSON();
		item.setString("id", "HIMainOptionsTab");
		item.setString("title", "Options");
		if (item==null) {
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no item)");
		} else {
			AbstractTab tab = AbstractTab.createTab(item.getD());
			if (tab==null) {
				UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
			} else {
				tab.startActivity(this);
			}
		}
	}
	
	@Override
	public void onPostDatabaseReady(Intent _intent) {
		super.onPostDatabaseReady(_intent);
		// Redoes the background setup once the database is ready and refreshes the drawer list if
		// its adapter exists.
		HIHelper.setupBackgroundView(this, uiHomeView);
		if (drawerListViewAdapter!=null) { drawerListViewAdapter.notifyDataSetChanged(); }
	}
	
	
	// onTouch ========================================
	private static int[] segmentSelectedIds = {
		R.drawable.hi_home_top_left_selected,
		R.drawable.hi_home_top_centre_selected,
		R.drawable.hi_home_top_right_selected,
		R.drawable.hi_home_bottom_right_selected,
		R.drawable.hi_home_bottom_centre_selected,
		R.drawable.hi_home_bottom_left_selected,
	};
	/**
	 * Together with segmentSelectedIds above, indexed by segment clockwise from top-left, e.g.
	 * index 3 is bottom right; entries must stay in the order onTouch computes.
	 */
	private static int[] segmentUnselectedIds = {
		R.drawable.hi_home_top_left_unselected,
		R.drawable.hi_home_top_centre_unselected,
		R.drawable.hi_home_top_right_unselected,
		R.drawable.hi_home_bottom_right_unselected,
		R.drawable.hi_home_bottom_centre_unselected,
		R.drawable.hi_home_bottom_left_unselected,
	};
	/**
	 * Segment highlighted by the last ACTION_DOWN, or -1 before any press; it carries the pressed
	 * segment from the down event to the up event.
	 */
	private int segmentDown = -1;
	@Override
	public boolean onTouch(View view, MotionEvent _event) {
		// Until the database is ready every touch event only shows a toast, so nothing is
		// highlighted or opened.
		if (!DAB.instance.isReady()) {
			Toast.makeText(this, "One second ... database loading", Toast.LENGTH_SHORT).show();
		} else {
			// The touch is measured around (150,150) in uiTouchView's coordinates; atan2 plus 180
			// degrees gives 0 to 360 running clockwise from the left, since y grows downward. E.g.
			// (150,0) gives atan2 -90, angle 90, segment 1 top centre; (0,0) gives atan2 -135,
			// angle 45, segment 0 top left.
			double full = 300;
			double originX = full/2;
			double originY = full/2;
			double dx = _event.getX()-originX;
			double dy = _event.getY()-originY;
			double distanceFromOrigin = Math.sqrt(dx*dx+dy*dy);
			double angle = Math.atan2(dy,dx);
			angle = (angle*180/Math.PI)+180;
			int segment = (int)Math.floor(angle/60);
			// The clamp keeps the index inside the arrays: a point straight left of the centre,
			// e.g. (0,150), gives atan2 180, angle 360 and floor 6, which becomes 5.
			segment = Math.max(0, Math.min(5, segment));
			
			LogHelper.debug(true, this, "angle", angle);
			
			// A new press first clears any highlight left from an earlier one.
			if (_event.getAction()==MotionEvent.ACTION_DOWN) {
				if (segmentDown>-1) segmentImageViews.get(segmentDown).setBackgroundResource(segmentUnselectedIds[segmentDown]);
				segmentDown = segment;
				segmentImageViews.get(segmentDown).setBackgroundResource(segmentSelectedIds[segmentDown]);
			} else if (_event.getAction()==MotionEvent.ACTION_UP) {
				if (segmentDown>-1) {
					segmentImageViews.get(segmentDown).setBackgroundResource(segmentUnselectedIds[segmentDown]);
					// The section opens only if the finger lifts in the segment where it went
					// down; lifting elsewhere just clears the highlight.
					if (segmentDown==segment) {
						ItemJSON item = null;
						// 0 - play
						// 1 - food and wine
						// 2 - stay
						// 3 - weather
						// 4 - point of interest
						// 5 - transportation
						switch (segment) {
							case 0:
								item = new ItemJSON();
								item.setString("id", "HIListingsTab");
								item.setString("title", "Play");
								item.setString("theme", "Play");
								break;
							case 1:
								item = new ItemJSON();
								item.setString("id", "HIListingsTab");
								item.setString("title", "Food and Wine");
								item.setString("theme", "Food and Wine");
								break;
							case 2:
								item = new ItemJSON();
								item.setString("id", "HIListingsTab");
								item.setString("title", "Sleep");
								item.setString("theme", "Sleep");
								break;
							case 3:
								item = new ItemJSON();
								item.setString("id", "HIWebTab");
								item.setString("title", "Weather");
								// The weather page opens in a web tab, with DAB's locale language
								// as a path segment of its URL.
								item.setString("url", "http://resort2014.example/"+DAB.localeLanguage()+"/weather/");
								item.setString("_sectionHeader", "Home");
								break;
							case 4:
								item = new ItemJSON();
								item.setString("id", "HIListingsTab");
								item.setString("title", "Points of Interest");
								item.setString("theme", "Points of Interest");
								break;
							case 5:
								item = new ItemJSON();
								item.setString("id", "HIMainTransportationTab");
								item.setString("title", "Getting Around");
								break;
						}
						if (item==null) {
							UIHelper.showMinorIssueToast(this, "sorry - could not show this (no item)");
						} else {
							// A null tab from AbstractTab.createTab shows a toast instead of
							// starting anything.
							AbstractTab tab = AbstractTab.createTab(item.getD());
							if (tab==null) {
								UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
							} else {
								tab.startActivity(this);
							}
						}
					}
				}
			}
		}
		// Returning true consumes every event, including ACTION_DOWN, which the view system needs
		// in order to deliver the later ACTION_UP to this listener.
		return true;
	}
}
