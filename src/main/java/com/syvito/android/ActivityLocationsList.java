/*
 * Lists the current tab's locations and opens a detail screen for the row that is tapped; in
 * search mode it also filters the list as the user types. onCreate picks a layout, builds an
 * ITTAdapter over tab.getLocations(), fills in the title and, for RT apps, the banner and info
 * button, and then opens a pending navigate-to location if one is set. Search mode requests a
 * full-text index update at creation. onResume shows a blocking progress dialog while
 * isSearchIndexUpdating is set, and onPostSearchIndexUpdated clears that flag and dismisses the
 * dialog. Each text change passes the query to the tab's ThemeSearch and refreshes the adapter.
 */
package com.syvito.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.clients.ActivityBFDetail;
import com.syvito.clients.ActivityRTDetail;
import com.syvito.clients.NSStandardHolder;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.Location;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.PostHelper;
import com.syvito.common.ThemeSearch;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.List;

public class ActivityLocationsList extends AbstractProviderActivity implements AdapterView.OnItemClickListener, TextWatcher, AbstractITAdapter.Delegate {

	/**
	 * onDestroy sets this adapter to null, which is why onPostItemsUpdated checks it before
	 * refreshing.
	 */
	private ITTAdapter topListAdapter; 
	private AbstractItemAdapter locationsListItemAdapter;
	private EditText searchEditText;
	private BannerAdHolder bannerAdHolder = new BannerAdHolder();
	private ProgressDialog progressDialog = null; 
	/**
	 * isSearch comes from the intent extra AbstractTab.is_search and is fixed for the activity's
	 * life. isSearchIndexUpdating stays true from the index request in onCreate until
	 * onPostSearchIndexUpdated.
	 */
	private boolean isSearch = false;
	private boolean isSearchIndexUpdating = false;
	
	public ImageView uiBannerImageView;
	public ImageButton uiInfoImageButton;
	public TextView uiTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		
		// RT apps use the rt_list layout and the others use theme_list. Either layout must contain
		// R.id.list, because setAdapter is called on it below without a null check.
		if (App.instanceApp.isRT()) {
			setContentView(R.layout.rt_list);			
		} else {
			setContentView(R.layout.theme_list);
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		PostHelper.onCreate(this);
		bannerAdHolder.onCreate(this);

		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null)
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
		else {
			Intent intent = getIntent();
			isSearch = intent.getBooleanExtra("AbstractTab.is_search", false);
			UIHelper.bindViews(this);
			UIHelper.hookupButtons(this);
			UIHelper.hookupImageButtons(this);
			UIHelper.hookupListViews(this);
		
			// The item adapter is taken from the tab here and handed out by getItemAdapter; it
			// stays null if no current tab was found.
			locationsListItemAdapter = tab.getLocationsListItemAdapter();
			
			App instanceApp = App.instanceApp;
			// The emeraldcoast destination gets its own row layout and no StandardGraphics. Every
			// other destination gets the default layout with a StandardGraphics named after this
			// activity.
			if (App.isDestination_emeraldcoast()) {
				topListAdapter = new ITTAdapter(R.layout.itt_emeraldcoast, ActivityLocationsList.this, tab.getLocations(), this);
			} else {
				topListAdapter = new ITTAdapter(ActivityLocationsList.this, tab.getLocations(), this);
				StandardGraphics standardGraphics = new StandardGraphics("ActivityLocationsList");
				topListAdapter.setStandardGraphics(standardGraphics);
			}
			if (App.isDestination_nshawaii()) topListAdapter.setStandardHolder(new NSStandardHolder());
			topListAdapter.setNoResultsMessage(tab.getNoResultsMessage());
			ListView topList = (ListView) findViewById(R.id.list);
			topList.setAdapter(topListAdapter);
			
			topList.setOnItemClickListener(this);
			
			App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
			App.instanceApp.setupListView(topList);
			
			if (uiTitleView != null) {
				// A title passed in the intent wins, and a null or empty one falls back to the
				// tab's title.
				String title = intent.getStringExtra("AbstractTab.title");
				if (StringHelper.isNotEmpty(title))
					uiTitleView.setText(title);
				else
					uiTitleView.setText(tab.getTitle());
			}

			if (isSearch) {
				searchEditText = (EditText) findViewById(R.id.search);
				if (searchEditText != null) {
					searchEditText.setVisibility(View.VISIBLE);
					searchEditText.addTextChangedListener(this);
				}	
		
				// The flag is set before the request so that onResume, which runs after onCreate,
				// knows to show the dialog. If the update completes first,
				// onPostSearchIndexUpdated clears the flag and no dialog appears.
				isSearchIndexUpdating = true;
				LogHelper.marker(true);
				LogHelper.debug(true, this, "call fullTextUpdate");
				LocationManagerDB.instance().requestFullTextUpdate();
				LogHelper.debug(true, this, "end fullTextUpdate");
			}
			
			if (isSearch) {
				bannerAdHolder.setActivated(false);
			}

			if (App.instanceApp.isRT()) {
				if (uiBannerImageView != null) {
					// The banner path comes from the tab's client_1 string. A missing path or an
					// image that fails to load leaves the banner as the layout set it.
					String thumbImagePath = tab.getString("client_1", null);
					if (thumbImagePath != null) {
							Bitmap thumbBitmap = (Bitmap) DAB.instance.loadImagePath(DAB.instance.getCurrentFile(thumbImagePath));
						if (thumbBitmap != null)
							uiBannerImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), thumbBitmap));
					}
					
					if (isSearch)
						uiBannerImageView.setVisibility(View.GONE);
				}
				
				{
					// The info button stays only if a tab titled "About " plus this tab's title
					// exists; for example, a tab "Beaches" looks up "About Beaches".
					// uiInfoImageButton_onClick repeats the same lookup to open it.
					String infoTitle = "About " + tab.getTitle();
					AbstractTab infoTab = AbstractTab.createTab(App.instanceApp.getTabByTitleId(infoTitle, "WelcomeTab"));
					if (infoTab == null) {
						UIHelper.makeVisible(uiInfoImageButton, false);
					}
				}

				if (uiInfoImageButton != null) {
					Bitmap infoBitmap = (Bitmap) DAB.instance.loadImage("media", "icon-info@2x.png");
					if (infoBitmap != null) {
						uiInfoImageButton.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), infoBitmap));
						uiInfoImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
				}
			}
			
			Location nextLocation = AbstractTab.getNavigateToTabLocation();
			// A pending navigate-to location is cleared before it is used, so the request is acted
			// on once: it becomes the tab's location, and ActivityLocationTab opens on top of this
			// list.
			if (nextLocation != null) {
				AbstractTab.clearNavigateToTab();
				tab.setLocation(nextLocation);
				Intent inIntent = new Intent();
				inIntent.setClass(this, ActivityLocationTab.class);
				startActivity(inIntent);
			}
			
			DAB.analyticsTrackTheme(tab.getTheme());
		}
	} // onCreate	

	@Override
	public void onResume() {
		super.onResume();
		bannerAdHolder.onResume(this);
		
		if (isSearch && isSearchIndexUpdating && progressDialog == null) {
			LogHelper.debug(true, this, "onResume", "creating ProgressDialog");
			// The dialog cannot be cancelled. It is dismissed only by onPostSearchIndexUpdated, and
			// a later resume keeps the one that shows.
			progressDialog = ProgressDialog.show(this, "Updating Search Index...", "Please wait a few seconds", true, false); 		
		}
		
		// Any exception from clearing the media player is ignored, so the resume still completes.
		try {
			ActivityLocationDetail.clearMediaPlayer();
		}
		catch (Exception e) {
			
		}
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);
		bannerAdHolder.onDestroy(this);
		topListAdapter = null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
  public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
  }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogHelper.debug(true, this, "onItemClick", "position=", Integer.valueOf(position));
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null)
			LogHelper.error(true, this, "onItemClick", "this should never happen - almost certainly a programming error", "tab=", tab);
		else {
			List<Location> locations = tab.getLocations();
			// Positions at or past the list size are logged and ignored; for example, position 3
			// with 3 locations opens nothing.
			if (position < locations.size()) {
				tab.setLocation(locations.get(position));
				Intent inIntent = new Intent();
				// BF apps open ActivityBFDetail, RT apps open ActivityRTDetail, and the rest open
				// the tabbed ActivityLocationTab. isBF is checked first, so it wins if both are
				// true.
				if (App.instanceApp.isBF())
					inIntent.setClass(this, ActivityBFDetail.class);
				else if (App.instanceApp.isRT())
					inIntent.setClass(this, ActivityRTDetail.class);
				else
					inIntent.setClass(this, ActivityLocationTab.class);
				startActivity(inIntent);
			} else {
				LogHelper.error(true, this, "onItemClick", "ERROR - out of bounds", "position=", Integer.valueOf(position), "locations.size=", Integer.valueOf(locations.size()));
			}
		}
	}

	public void afterTextChanged(Editable e) {
		String s = e.toString();
		// Pressing Enter puts a newline into the field. Everything from the first newline to the
		// end is cut and the keyboard is hidden, so "surf\nx" becomes "surf". The cut fires this
		// listener again, and that second pass finds no newline and stops.
		int nx = s.indexOf("\n");
		if (nx > -1) {
			e.replace( nx, s.length(), "", 0, 0);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		LogHelper.debug(false, this, "onTextChanged", "search=", s);
		if (searchEditText == null)
			LogHelper.error(true, this, "onTextChanged", "this should never happen - almost certainly a programming error", "searchEditText=", searchEditText);
		else {
			AbstractTab tab = AbstractTab.getCurrentTab();
			if (tab == null)
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			else {
				// This listener is registered only in search mode, where the tab's theme is
				// expected to be a ThemeSearch (any other type makes the cast throw). The adapter
				// is refreshed after the query is stored.
				ThemeSearch themeSearch = (ThemeSearch)tab.getTheme();
				themeSearch.setSearch(s.toString());
				topListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns the tab's item adapter captured in onCreate, for the ITTAdapter built with this
	 * activity as its delegate.
	 */
	public AbstractItemAdapter getItemAdapter() {
		return locationsListItemAdapter;
	}
	
	/**
	 * Holders are left exactly as the adapter built them.
	 */
	public void customizeHolder(StandardHolder holder) {
	}
	
	public void onPostItemsUpdated(Intent _intent) {
		if (topListAdapter != null) {
			topListAdapter.notifyDataSetChanged();
		}		
	}

	public void onPostSearchIndexUpdating(Intent _intent) {
		// Progress messages that arrive before the dialog exists, or after it is dismissed, are
		// dropped. The message shows "Updating: " followed by the IKEY_VALUE_STRING extra.
		if (progressDialog != null) {
			if (_intent != null) {
				String value = _intent.getStringExtra("IKEY_VALUE_STRING");
				LogHelper.debug(true, this, "onPostSearchIndexUpdating", "value=", value);
				progressDialog.setMessage("Updating: " + value); 					
			}
		}
	}

	public void onPostSearchIndexUpdated(Intent _intent) {
		LogHelper.debug(true, this, "onPostSearchIndexUpdated");
		isSearchIndexUpdating = false;
		if (progressDialog != null) {
			LogHelper.debug(true, this, "onPostSearchIndexUpdated", "dismissing ProgressDialog");
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void uiInfoImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiInfoImageButton_onClick");
		AbstractTab current_tab = AbstractTab.getCurrentTab();
		if (current_tab != null) {
			String title = "About " + current_tab.getTitle();
			AbstractTab tab = AbstractTab.createTab(App.instanceApp.getTabByTitleId(title, "WelcomeTab"));
			// When no matching About tab exists, a short toast is shown and nothing is opened.
			if (tab == null) {
				UIHelper.showMinorIssueToast(ActivityLocationsList.this, "sorry - could not show this (no tab)");
			} else {
				tab.startActivity(this);
			}
		}
	}


} // class ActivityLocationsList
