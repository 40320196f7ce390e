/*
 * Shows one place of the current tab with buttons to call, mail, open its web page, add it to My
 * Trip, see its photos and see its map. onCreate takes the place from the current tab and shuts
 * the screen at once without one. The other buttons are then hidden when the place lacks the
 * detail they need. The My Trip button shows the favourite state by its opacity, and tapping it
 * flips the state.
 */
package com.syvito.clients;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.ActivityLocationMap;
import com.syvito.android.ActivityLocationPhotos;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

/**
 * A place of the current tab, with its title, address and description, and buttons to call,
 * e-mail, open its web page, add it to My Trip (the favourites), see its photos and its map. A
 * button whose place has no such detail is hidden.
 */
public class ActivityBFDetail extends AbstractProviderActivity {

	/**
	 * Filled by UIHelper.bindViews from the layout; they stay null when the screen closes for lack
	 * of a place.
	 */
	public View uiView;
	public TextView uiTitleView;
	public TextView uiAddressView;
	public WebView uiWebView;
	public ImageButton uiPhoneImageButton;
	public ImageButton uiMailImageButton;
	public ImageButton uiWebImageButton;
	public ImageButton uiTripImageButton;
	public ImageButton uiPhotoImageButton;
	public ImageButton uiMapImageButton;

	protected Location location;

	/**
	 * Subclasses can give another layout, which must hold the same views.
	 */
	protected int layoutID() {
		return R.layout.bf_activity_detail;
	}

	@Override
	public void onCreate(Bundle _bundle) {
		// Both are set up before super.onCreate.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(_bundle);
		AbstractTab tab = AbstractTab.getCurrentTab();
		location = (tab == null) ? null : tab.getLocation();
		if (location == null) {
			LogHelper.error(true, this, "onCreate", "no location in the current tab", "tab=", tab);
			finish();
			// Returns before the layout is set, so no view is touched when there is no place.
			return;
		}
		setContentView(layoutID());
		UIHelper.bindViews(this);
		UIHelper.hookupImageButtons(this);

		uiTitleView.setText(location.getTitle());
		uiAddressView.setText(StringHelper.unnulled(location.getAddressLong()));
		// An empty address hides its line.
		UIHelper.makeGoneIfEmpty(uiAddressView);
		// Shows the content, or the summary in its place, as HTML.
		uiWebView.loadDataWithBaseURL(null, StringHelper.unnulled(location.getContent(), location.getSummary()), "text/html", "UTF-8", null);
		UIHelper.makeVisible(uiPhoneImageButton, StringHelper.isNotEmpty(location.getPhone()));
		UIHelper.makeVisible(uiMailImageButton, StringHelper.isNotEmpty(location.getEMail()));
		UIHelper.makeVisible(uiWebImageButton, StringHelper.isNotEmpty(location.getURL()));
		// The map button is never hidden here, and the trip button is always shown.
		UIHelper.makeVisible(uiPhotoImageButton, location.hasPhotos());
		_updateTrip();
	}

	void _updateTrip() {
		// Full opacity marks a favourite, half opacity a place not yet added.
		uiTripImageButton.setAlpha(location.isFavorite() ? 1.0f : 0.5f);
	}

	public void uiPhoneImageButton_onClick(ImageButton _button) {
		// ACTION_DIAL opens the dialler with the number and leaves the call to the user.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + location.getPhone())));
	}

	public void uiMailImageButton_onClick(ImageButton _button) {
		startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + location.getEMail())), "Send mail..."));
	}

	public void uiWebImageButton_onClick(ImageButton _button) {
		ActivityExternalWeb.startActivityExternalWeb(this, location.getURL());
	}

	/** adds the place to My Trip, or takes it off */
	public void uiTripImageButton_onClick(ImageButton _button) {
		// The flag is flipped on the place itself, then the button's opacity is brought up to
		// date.
		location.setFavorite(!location.isFavorite());
		_updateTrip();
	}

	public void uiPhotoImageButton_onClick(ImageButton _button) {
		startActivity(new Intent(this, ActivityLocationPhotos.class));
	}

	public void uiMapImageButton_onClick(ImageButton _button) {
		startActivity(new Intent(this, ActivityLocationMap.class));
	}
}
