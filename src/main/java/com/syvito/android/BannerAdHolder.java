/*
 * Drives an optional banner ad inside an activity's layout, acting both as the broadcast receiver
 * that redraws it and as the click listener on its parts. onCreate must come first: it finds and
 * styles the views and registers for POST_BROADCAST. onResume starts a rotation that asks
 * BannerAdProvider for the next definition every 15 seconds and stores it in bd. _updateBanner
 * draws bd and onClick acts on it. onDestroy unregisters the receiver and clears activity.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.common.ImageManager;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.lang.reflect.Field;

import org.jsonx.JSONObject;

public class BannerAdHolder extends BroadcastReceiver implements View.OnClickListener
	{
	private boolean			_DEBUG					= true;
	View					banner_view;
	TextView				banner_title;
	ImageView				banner_thumb;
	ImageView				banner_image;
	Activity				activity;
	int						bannerViewId;
	JSONObject				bd						= null;
	long					loaded					= 0;
	/**
	 * While false, the banner stays hidden and no rotation is scheduled, whatever setVisible is
	 * asked.
	 */
	boolean					activated				= true;
	Handler					rotation				= null;

	void setVisible( boolean _isVisible )
		{
		// A deactivated banner is hidden regardless of _isVisible.
		if( banner_view != null ) if( !activated ) banner_view.setVisibility( View.GONE );
									else if( _isVisible ) banner_view.setVisibility( View.VISIBLE );
											else banner_view.setVisibility( View.GONE ); }

	void setActivated( boolean _activated )
		{
		activated = _activated;
		// Deactivating hides the banner at once, but reactivating does not show it until the next
		// update.
		if( banner_view != null ) if( !activated ) banner_view.setVisibility( View.GONE ); }

	public void onCreate( Activity _activity )
		{
		activity=_activity;
		_bindViews();
		_styleViews();
	    // Without a banner, nothing is registered. Clearing activity keeps onDestroy from
	    // unregistering a receiver that was never registered.
	    if(banner_view == null) activity = null;
	    else activity.registerReceiver(this, new IntentFilter("POST_BROADCAST")); }
		
	public void onResume(Activity _activity)
		{
		if( banner_view != null ) _selectAndScheduleBanner(); }

	public void onDestroy(Activity _activity)
		{
		if( activity != null ) { activity.unregisterReceiver(this); activity=null; } }

	/**
	 * Looks up R.id.bannerad by reflection, so a build whose resources lack that id simply has no
	 * banner. Binding is all-or-nothing: if any child view is missing, banner_view is cleared and
	 * the finally block clears the children too. Every other method tests banner_view before
	 * touching the views.
	 */
	private void _bindViews()
		{
		try	{
			banner_view = null;
			try {
				Field field = R.id.class.getField("bannerad");
				// The field is static, so the object passed to getInt is ignored.
				bannerViewId = field.getInt(R.id.class); } 
			catch(NoSuchFieldException x) { LogHelper.debug(_DEBUG, this, "NO BANNER AD FIELD"); return; }
			catch(IllegalAccessException x) { LogHelper.debug(_DEBUG, this, "NO BANNER AD FIELD"); return; }
			banner_view = activity.findViewById(bannerViewId);
			if(banner_view == null) { LogHelper.debug(_DEBUG, this, "View.bannerad MISSING"); return; }
			banner_title = (TextView)banner_view.findViewById(R.id.banner_title);
			if(banner_title == null) { LogHelper.error(true, this, "TextView.banner_title MISSING"); banner_view = null; return; }
			banner_thumb = (ImageView)banner_view.findViewById(R.id.banner_thumb);
			if(banner_thumb == null) { LogHelper.error(true, this, "TextView.banner_thumb MISSING"); banner_view = null; return; }
			banner_image = (ImageView)banner_view.findViewById(R.id.banner_image);
			if(banner_image == null) { LogHelper.error(true, this, "TextView.banner_image MISSING"); banner_view = null; return; } 
			} // no exceptions
		finally { if(banner_view == null) { // some kind of problem occurred e.g. view didn't have field
				banner_title = null;
				banner_thumb = null;
				banner_image = null; }}}
		
	/**
	 * Colors come from the app configuration, with a black background and white text as defaults.
	 * The thumbnail is capped at 50 by 50, and each of the three parts routes clicks to onClick.
	 */
	private void _styleViews()
		{
		if( banner_view == null ) return;
		try	{
			int backgroundColor = App.instanceApp.getColorWithKey("damBannerBackgroundColor", Color.BLACK);
			banner_view.setBackgroundColor( backgroundColor );
			if( banner_title != null ) {
				int textColor = App.instanceApp.getColorWithKey("damBannerTextColor", Color.WHITE);
				banner_title.setTextColor(textColor);
				banner_title.setOnClickListener(this);
			}
			
			if( banner_thumb != null ) {
				banner_thumb.setAdjustViewBounds(true);
				banner_thumb.setMaxWidth(50);
				banner_thumb.setMaxHeight(50);
				banner_thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				banner_thumb.setOnClickListener(this);
			}
			if( banner_image != null ) { banner_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE); banner_image.setOnClickListener(this); } }
		catch(Exception x)	{ LogHelper.error(true, this, "_styleViews", "unexpected exception", x); } }

	/**
	 * Draws the current bd, and hides the banner when there is no definition. A non-empty
	 * bannerad_image_url shows that image alone and hides the title and thumbnail; otherwise the
	 * title and thumbnail show and the image is hidden. A bitmap that ImageManager cannot supply
	 * clears the view rather than leaving the previous banner's picture.
	 */
	private void _updateBanner()
		{
		if( banner_view == null ) return;
		if(bd == null) setVisible(false);
		else {
			setVisible(true);
			try	{
				banner_title.setText(ItemJSON.getString( bd, "bannerad_text", "" ) );
				String thumb_url = ItemJSON.getString( bd, "bannerad_thumb_url", null );
		  		String image_url = ItemJSON.getString( bd, "bannerad_image_url", null );
		  		if( !StringHelper.isEmpty( image_url ) ) {
		  			Bitmap image_bitmap = ImageManager.getImageBitmapForURL( image_url );
		  			if(image_bitmap == null) banner_image.setImageBitmap( null );
		  			else banner_image.setImageBitmap( image_bitmap); }
				else {
					if( !StringHelper.isEmpty( thumb_url ) ) {
						Bitmap thumb_bitmap = ImageManager.getImageBitmapForURL( thumb_url );
						if(thumb_bitmap == null) banner_thumb.setImageBitmap( null );
						else banner_thumb.setImageBitmap(thumb_bitmap); }
					else banner_thumb.setImageBitmap( null ); }
				if( StringHelper.isEmpty( image_url ) ) {
					banner_image.setVisibility(View.GONE);
					banner_title.setVisibility(View.VISIBLE);
					banner_thumb.setVisibility(View.VISIBLE); }
				else { // image_url is set: the image fills the banner
					banner_image.setVisibility( View.VISIBLE );
					banner_title.setVisibility( View.GONE );
					banner_thumb.setVisibility( View.GONE );
				}
				
				
			}
			catch(Exception x)	{ LogHelper.error(true, this, "_updateBanner", "unexpected exception", x);  } }}

	/**
	 * Each run cancels any pending tick before scheduling the next, so only one rotation chain is
	 * live. Once onDestroy has cleared activity, or the holder has been deactivated, the pending
	 * tick returns early and the chain ends.
	 */
	private void _selectAndScheduleBanner() {
		if( banner_view == null ) return;
		if( activity == null ) return;
		if( !activated ) return;
		bd = BannerAdProvider.instance().chooseBannerObject();
		loaded = System.currentTimeMillis();
		_updateBanner();
		// pick the next banner again in 15 seconds; a new pick replaces the one pending
		if( rotation != null ) rotation.removeMessages(0);
		rotation = new Handler() {
			public void handleMessage( Message msg ) { _selectAndScheduleBanner(); }
			};
		rotation.sendEmptyMessageDelayed(0, 15*1000L); }

	/**
	 * Redraws the current definition without choosing a new one.
	 */
	public void onReceive( Context _context, Intent _intent ) { _updateBanner(); }

	/**
	 * Clicks on the title, thumbnail or image all act on the banner currently shown. With no
	 * definition, or after onDestroy, they only log.
	 */
	public void onClick( View _view ) {
		if(banner_view != null) {
			if(bd == null) {
				LogHelper.error(true, this, "onClick", "unexpected value", "bd=", bd); }
			else if(activity == null) { LogHelper.error(true, this, "onClick", "unexpected value", "actvitity=", activity); }
			else {
				String guid = ItemJSON.getString( bd, "guid", "" );
				String url = ItemJSON.getString( bd, "url", "" );
				// A link URL takes precedence over a guid. A guid instead marks a location to
				// navigate to: the home list goes there, another activity closes down to it.
				if(!StringHelper.isEmpty(url)) ActivityExternalWeb.startActivityExternalWeb(activity, url);
				else if(!StringHelper.isEmpty(guid)) {
					AbstractTab.setNavigateToLocation(guid);
					if(activity instanceof ActivityTopList) ((ActivityTopList) activity).goToNavigateToTab();
					else activity.finish(); }}}}}
