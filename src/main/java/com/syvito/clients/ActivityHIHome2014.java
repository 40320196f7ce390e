/*
 * Shows a home screen of labelled image buttons, each opening one section of the app as a tab.
 * onCreate chooses a narrow or wide layout by display width, binds the views and hooks up the
 * buttons, then _configureUI sets translated labels. Most click handlers call goListings with a
 * translated title, a fixed English theme and a tab id; the weather and social media buttons
 * instead build a web tab with a URL. Once the database is ready, the drawer list is refreshed and
 * HIDownloadProvider is started.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityHIHome2014 extends AbstractActivityHIDrawerBasic {
	public static String TAB_ID = "HIMainTab";

	// variables: members ================================
	public View uiHomeView;
	public View uiTouchView;
	public View uiNavView;
	public ImageView uiNavIcon;
	public TextView uiNavTitle;
	public ImageButton uiOpenCloseButton;
	public ImageButton uiPlayImageButton; 
	public TextView    uiPlayTextView;
	public ImageButton uiFoodAndWineImageButton; 
	public TextView    uiFoodAndWineTextView;
	public ImageButton uiStayImageButton; 
	public TextView    uiStayTextView;
	public ImageButton uiWeatherImageButton; 
	public TextView    uiWeatherTextView;
	public ImageButton uiPointsOfInterestImageButton; 
	public TextView    uiPointsOfInterestTextView;
	public ImageButton uiAudioToursImageButton; 
	public TextView    uiAudioToursTextView;
	public ImageButton uiBusImageButton; 
	public TextView    uiBusTextView;
	public ImageButton uiWhatsOnImageButton; 
	public TextView    uiWhatsOnTextView;
	public ImageButton uiGettingAroundImageButton; 
	public TextView    uiGettingAroundTextView;
	public ImageButton uiSocialMediaImageButton; 
	public TextView    uiSocialMediaTextView;
	
	// events ================================
	@Override
	public void onCreate(Bundle _bundle) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

        Display display = getWindowManager().getDefaultDisplay();
        // Width is in pixels: below 600 picks the narrow layout, so e.g. a 480 wide display gets
        // the 320 layout and 600 or more the 600 one.
        if (display.getWidth() < 600) {
		    setContentView(R.layout.hi_wrapper_home2014_320);
        } else {
            setContentView(R.layout.hi_wrapper_home2014_600);
        }
        
		// The layout is set before super.onCreate, as in ActivityHIHome, so the base class starts
		// with the content view in place.
		super.onCreate(_bundle);
		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		// Binding and button hookup come before _configureUI, which fills in the labels of
		// whichever text views were bound.
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		_configureData();
		_configureUI();

		_configureDrawerData();
		_configureDrawerUI();

		// Saved state is restored after UI and drawer setup, so it is applied on top of their
		// defaults.
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

		PostHelper.onCreate(this);

		// Background setup runs at the end of onCreate, after the views are bound and state
		// restored.
		HIHelper.setupBackgroundView(this, uiHomeView);
		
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
	 * Logs the view tree below _v depth first, each child tagged depth:index with its id in hex; a
	 * view that is not a ViewGroup logs nothing.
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
	 * Each label is set only if its view was bound, so a layout lacking one of them still works;
	 * the English text passed with each key uses \n to split a label over two lines, e.g. FOOD AND
	 * then WINE.
	 */
	protected void _configureUI() {
		if (uiAudioToursTextView!=null) { uiAudioToursTextView.setText(Translations.translate("AUDIO\nTOURS", "lHIHomeAudioTours")); }
		if (uiBusTextView!=null) { uiBusTextView.setText(Translations.translate("BUS\nTIMETABLES", "lHIHomeBusTimetables")); }
		if (uiFoodAndWineTextView!=null) { uiFoodAndWineTextView.setText(Translations.translate("FOOD AND\nWINE", "lHIHomeFoodAndWine")); }
		if (uiGettingAroundTextView!=null) { uiGettingAroundTextView.setText(Translations.translate("GETTING\nAROUND", "lHIHomeGettingAround")); }
		if (uiPlayTextView!=null) { uiPlayTextView.setText(Translations.translate("PLAY", "lHIHomePlay")); }
		if (uiPointsOfInterestTextView!=null) { uiPointsOfInterestTextView.setText(Translations.translate("POINTS OF\nINTEREST", "lHIHomePointsOfInterest")); }
		if (uiSocialMediaTextView!=null) { uiSocialMediaTextView.setText(Translations.translate("JOIN THE CONVERSATION\n#SUNNYBAYRESORT", "lHIHomeSocialMedia")); }
		if (uiStayTextView!=null) { uiStayTextView.setText(Translations.translate("STAY", "lHIHomeStay")); }
		if (uiWeatherTextView!=null) { uiWeatherTextView.setText(Translations.translate("WEATHER", "lHIHomeWeather")); }
		if (uiWhatsOnTextView!=null) { uiWhatsOnTextView.setText(Translations.translate("WHAT'S ON GUIDE", "lHIHomeWhatsOn")); }
	}
	
	/**
	 * Opens the options tab with a translated title; a null tab shows a toast.
	 */
	public void uiOpenCloseButton_onClickOLD(ImageButton _button) {
		ItemJSON item = new ItemJSON();
		item.setString("id", "HIMainOptionsTab");
		item.setString("title", Translations.translate("Options", "lHIOpenClose"));
		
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
		if (drawerListViewAdapter!=null) { drawerListViewAdapter.notifyDataSetChanged(); }		
		// After the drawer list is refreshed, HIDownloadProvider's shared instance is started, so
		// it begins only once the database is ready rather than in onCreate.
		HIDownloadProvider.instance().start();
	}
	
	
	/**
	 * Builds the tab item from three parts: _tab selects the tab kind, _title is the shown text
	 * and _theme the fixed English section name, e.g. the Play title is translated but its theme
	 * stays Play. Only the Audio Tours theme also gets audio_tours set to 1. A null tab from
	 * createTab shows a toast instead of opening anything.
	 */
	private void goListings(String _title, String _theme, String _tab) {
		ItemJSON item = new ItemJSON();
		item.setString("id", _tab);
		item.setString("title", _title);
		item.setString("theme", _theme);
		if (StringHelper.isSame(_theme, "Audio Tours")) { item.setInt("audio_tours", 1); }
		AbstractTab tab = AbstractTab.createTab(item.getD());
		if (tab==null) {
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		} else {
			tab.startActivity(this);
		}
	}
	
	
	// onClick ========================================
	public void uiAudioToursImageButton_onClick(ImageButton _button) {
		// Audio tours reuse the general listings tab, set apart by their theme and the audio_tours
		// flag goListings adds.
		goListings(Translations.translate("Audio Tours", "lHIAudioTour"), "Audio Tours", "HIListingsTab");
	}
	public void uiBusImageButton_onClick(ImageButton _button) {
		// Bus and getting around still pass a theme but open their own tab ids rather than
		// HIListingsTab.
		goListings(Translations.translate("Bus Schedule", "lHIBusSchedule"), "Bus Schedule", "HIBusTab");
	}
	public void uiFoodAndWineImageButton_onClick(ImageButton _button) {
		goListings(Translations.translate("Food and Wine", "lHIFoodAndWine"), "Food and Wine", "HIListingsTab");
	}
	public void uiGettingAroundImageButton_onClick(ImageButton _button) {
		goListings(Translations.translate("Getting Around", "lHIGettingAround"), "Getting Around", "HIMainTransportationTab");
	}
	public void uiPlayImageButton_onClick(ImageButton _button) {
		goListings(Translations.translate("Play", "lHIPlay"), "Play", "HIListingsTab");
	}
	public void uiPointsOfInterestImageButton_onClick(ImageButton _button) {
		goListings(Translations.translate("Points of Interest", "lHIPointsOfInterest"), "Points of Interest", "HIListingsTab");
	}
	public void uiSocialMediaImageButton_onClick(ImageButton _button) {
		// Social media opens a fixed page in a web tab, without the locale language that the
		// weather URL carries.
		ItemJSON item = new ItemJSON();
		item.setString("id", "HIWebTab");
		item.setString("title", Translations.translate("Social Media", "lHISocialMedia"));
		String url = "http://resort2015.example/social_media";
		item.setString("url", url);
		AbstractTab tab = AbstractTab.createTab(item.getD());
		if (tab==null) {
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		} else {
			tab.startActivity(this);
		}
	}
	public void uiStayImageButton_onClick(ImageButton _button) {
		goListings(Translations.translate("Sleep", "lHISleep"), "Sleep", "HIListingsTab");
	}
	public void uiWeatherImageButton_onClick(ImageButton _button) {
		ItemJSON item = new ItemJSON();
		item.setString("id", "HIWebTab");
		item.setString("title", Translations.translate("Weather", "lHIWeather"));
		// The URL changes with DAB's locale language, placed as a path segment.
		String url = "http://resort2014.example/" + DAB.localeLanguage() + "/weather/";
		item.setString("url", url);
		AbstractTab tab = AbstractTab.createTab(item.getD());
		if (tab==null) {
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		} else {
			tab.startActivity(this);
		}
	}
	public void uiWhatsOnImageButton_onClick(ImageButton _button) {
		// What's On also goes through goListings but opens HIWhatsOnTab.
		goListings(Translations.translate("What's On", "lHIWhatsOn"), "What's On", "HIWhatsOnTab");
	}
	
}
