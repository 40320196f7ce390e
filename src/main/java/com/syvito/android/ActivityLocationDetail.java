/*
 * Shows one location's detail screen: a holder bound to the current tab's location, an optional
 * code strip in detail_other, and a web view that shows either a URL or locally rendered content.
 * onCreate reads the location from the current tab and loads a URL into the web view when the tab
 * or location supplies one. Otherwise it calls renderLocationContent, which fills a djolt template
 * and drops to renderLocationContentFallback when there is no template path or no rendered body.
 * DetailWebViewClient intercepts taps on links: go links switch to another location and close this
 * screen, mp3/m4a links drive one MediaPlayer held in static fields, and other links go to phone,
 * mail or the external web activity. That static player state is shared across instances and is
 * reset through clearMediaPlayer on onStop and onDestroy.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.syvito.clients.ActivityNSNeverLost;
import com.syvito.clients.NSLocationInDetailAdapter;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationAdapter;
import com.syvito.common.LocationManagerDB;
import com.syvito.helper.DateHelper;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Handles location detail screen.
 * 
 * Embeds a location detail inside a standard holder, plus a web view if we have any additional data
 * e.g. sound / url. Sets a callback so we can react when links are clicked.
 */
public class ActivityLocationDetail extends AbstractProviderActivity {

    /**
     * Passed as the debug flag to the LogHelper.debug calls in onCreate and in the link handler.
     */
    boolean IS_DEBUG = true;

    /**
     * Gets onCreate, onResume and onDestroy from the matching lifecycle methods of this activity.
     */
    private BannerAdHolder bannerAdHolder = new BannerAdHolder();
    
	/** Do we have an audio file playing. */
	private static boolean isAudioPlaying = false;
	/** Handle to the audio file the user has pressed to start playing. */
	private static MediaPlayer mediaPlayer = null;
	/** URL of the current media we are playing. */
	private static String mediaPlaying = "";

	/** Holder UI handling. */
    private StandardHolder holder;

    /** Show in the web view inside the detail screen the contents (from the description) and URLs (if the context requires it). */
	private WebView webview;
	
	/**
	 * Set in onCreate from the location and read by DetailWebViewClient.onPageFinished to fill the
	 * page's id_distance element; being static, it holds the value from the most recent detail
	 * screen created.
	 */
	private static String distance = null;



	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
            
         // Both are created before super.onCreate, ahead of the tab and location lookups below.
         DAB.createIfNeeded(this);   
         DABLL.createIfNeeded(this);
         
         // Built and started only when no earlier path has set providerHelper, and always before
         // super.onCreate runs.
         if (providerHelper == null) {
        	 providerHelper =  new ProviderHelper(3);
        	 providerHelper.onCreate();
         }
         
         super.onCreate(savedInstanceState);
         	  
		setContentView(R.layout.location_detail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		bannerAdHolder.onCreate(this);

		// The location comes from the current tab, not from the Intent; without a tab or a
		// location the method returns early, leaving only the layout and banner.
		final AbstractTab tab = AbstractTab.getCurrentTab();
        if (tab == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
        }
        final Location location = tab.getLocation();
        if (location == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "location=", location);
			return;
        }
        
        // Captured here so onPageFinished can inject it into the first page that finishes loading.
        distance = location.getDistanceToUserAsString();

        // Cloned from the shared StandardHolder so this screen binds its own copy to its own
        // views.
        holder = StandardHolder.instance().clone();
		holder.findViews(this);
		// The adapter comes from locationDetailAdapterFactory, so the destination test there
		// decides how the location is summarised.
		holder.bind(locationDetailAdapterFactory(App.instance.getDestinationID(), location), new StandardGraphics());

		// The header is hidden when the app turns it off, or when the location has a content URL.
		if (!App.instanceApp.detailActivityShowHeader() || StringHelper.isNotEmpty(location.getContentURL())) {
			View header = findViewById(R.id.header);
			if (header != null) {
				header.setVisibility(View.GONE);
			}
		}
	
		// Manage Content / w/e.
		webview = (WebView)findViewById(R.id.webview);
		// Every link tap inside the page passes through
		// DetailWebViewClient.shouldOverrideUrlLoading.
		webview.setWebViewClient(new DetailWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
        
        // URL choice: a tab that shows URLs as content uses the location's URL, and gets zoom
        // controls when that URL is set. If that leaves no URL, the content URL is used without
        // zoom controls. For example, with showUrlAsContent false and a content URL set, the
        // content URL loads with no zoom.
        String url = null;
		if (tab.showUrlAsContent()) {
            url = location.getURL();
            // show actual controls...
            if (!StringHelper.isEmpty(url)) {
            	webview.getSettings().setBuiltInZoomControls(true);
            }
        }
        if (StringHelper.isEmpty(url)) {
            url = location.getContentURL();
            // but don't show content controls...
        }
        	
		if (!StringHelper.isEmpty(url)) {
			// Colour 0 is fully transparent, so the layout background shows behind the loaded
			// page.
			webview.setBackgroundColor(0);
			webview.loadUrl(url);
			LogHelper.debug(IS_DEBUG, this, "onCreate", "url=", url);
		} else {
			// No URL from either source, so the content is rendered locally into the web view.
			renderLocationContent(location);
		}

		App.instanceApp.setupBackgroundView(findViewById(R.id.page_location_detail));
		
		// Shows or hides the detail_other strip for this location.
		adaptLocationDetail(App.instance.getDestinationID(), this, location);

		DAB.analyticsTrackLocation(location);
	}
	
    /**
     * Picks the special adapter only when App.isDestination_nshawaii() is true; the default
     * adapter uses the long address as its summary. The destinationID argument plays no part in
     * the choice.
     */
    public static LocationAdapter locationDetailAdapterFactory(String destinationID, Location location) {
    	if (App.isDestination_nshawaii()) {
    		return new NSLocationInDetailAdapter(location);
    	}
    	
    	return new LocationInDetailAdapter(location);
    }

    
    /** If the client has configured the activity to "adapt", they may have done things 
     * like put messages in the title (e.g. by doing text replacement in the Location proxy on the fly) 
     * that we want to highlight slightly, in which case we do it here... */
    protected void adaptLocationDetail(String destinationID, final Activity activity, final AbstractItem title) {
		// detail_other is shown only for the destination that App.isDestination_nshawaii() tests
		// for, and only when the item has a non-empty client_1 string; in every other case it is
		// set to GONE.
		final TextView detailView = (TextView)activity.findViewById(R.id.detail_other);
		if ((detailView != null) && (App.isDestination_nshawaii())) {
	    	String quickCode = title.getString("client_1", null);

	        if (StringHelper.isEmpty(quickCode)) {
	        	detailView.setVisibility(View.GONE);
	        } else {

	        	// Both gradients are built once and kept in static fields so later screens reuse
	        	// them; the second reverses the colour order and serves as the pressed state.
	        	if (customNSHawaiiGradientBackground == null) {

	        		int color1 = Color.argb(255, 97, 167, 187);
	        		int color2 = Color.argb(255, 0, 111, 144);

	        		customNSHawaiiGradientBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color1, color2});
	        		customNSHawaiiGradientBackground.setShape(GradientDrawable.RECTANGLE);
	        		customNSHawaiiGradientReverseBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color2, color1});
	        		customNSHawaiiGradientReverseBackground.setShape(GradientDrawable.RECTANGLE);
	        	}

	        	// Raw pixel padding above and below the label.
	        	detailView.setPadding(0, 12, 0, 12);
	
	        	final String quickCode2 = "NeverLost Quick Code\u2122: " + quickCode;
	        	detailView.setText(quickCode2);
	        	detailView.setVisibility(View.VISIBLE);
	        	// The background colour set here is then replaced by the gradient drawable, so the
	        	// gradient is what shows.
	        	detailView.setTextColor(App.instanceApp.getColorWithKey("chromed.NeverLost.detailTextColor", Color.WHITE));
	        	detailView.setBackgroundColor(App.instanceApp.getColorWithKey("chromed.NeverLost.detailBackgroundColor", Color.BLACK));
	        	detailView.setBackgroundDrawable(customNSHawaiiGradientBackground);
	        		// The default is the current size converted from pixels to scaled units, so
	        		// with nothing configured the size stays the same; for example, 36px at
	        		// scaledDensity 2.0 gives 18.
	        		detailView.setTextSize(App.instance.getInt("chromed.NeverLost.textSize", Math.round(detailView.getTextSize() / detailView.getResources().getDisplayMetrics().scaledDensity)));
	        		detailView.setTypeface(detailView.getTypeface(), App.instanceApp.getTextStyleWithKey("chromed.NeverLost.textStyle", Typeface.NORMAL));
	        	// A tap opens ActivityNSNeverLost and passes the full label text, prefix included,
	        	// as the AbstractTab.title extra.
	        	detailView.setOnClickListener(new View.OnClickListener() {
	        		@Override
					public void onClick(View v) {
						Intent locationNeverLostIntent = new Intent();
						locationNeverLostIntent.setClass(ActivityLocationDetail.this, ActivityNSNeverLost.class);
						locationNeverLostIntent.putExtra("AbstractTab.title", quickCode2);
						startActivity(locationNeverLostIntent);
					}
	        	});
	        	// Swaps to the reversed gradient while pressed and back on release or cancel;
	        	// returning false leaves the event unconsumed, so the click listener still fires.
	        	detailView.setOnTouchListener(new View.OnTouchListener() {
	        		@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
		                case MotionEvent.ACTION_DOWN:
		                    detailView.setBackgroundDrawable(ActivityLocationDetail.customNSHawaiiGradientReverseBackground);
		                    break;
		                case MotionEvent.ACTION_UP:
		                case MotionEvent.ACTION_CANCEL:
		                		detailView.setBackgroundDrawable(ActivityLocationDetail.customNSHawaiiGradientBackground);
		                    	break;
		                }

						return false;
					}
	        		
	        	});
	        }
		} else {
    		detailView.setVisibility(View.GONE);
		}
    }
    
    /** Gradients for the quick code view (default / pressed). */
    private static GradientDrawable customNSHawaiiGradientBackground = null;
    private static GradientDrawable customNSHawaiiGradientReverseBackground = null;

    
    @Override
    public void onResume() {
    	super.onResume();
    	
		bannerAdHolder.onResume(this);
    }
	
	/** Standard handling when the Activity Stops. @see android.app.Activity#onStop() */
    @Override
	protected void onStop() {
    	// Any audio playing is stopped and released when the screen stops, so it does not play on
    	// after the user leaves.
    	clearMediaPlayer();
    	System.gc();
		super.onStop();
    }

	/** Standard handling when the Activity Destroys. @see android.app.Activity#onDestroy() */
    @Override
    protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		bannerAdHolder.onDestroy(this);
    	// The player fields are static, so they are cleared here as well as the view references;
    	// mediaPlaying ends as null, not the empty string that clearMediaPlayer leaves.
    	webview = null;
    	holder = null;
		clearMediaPlayer();
		// clean up hasty static variables too...
		mediaPlayer = null;
		mediaPlaying = null;

    	System.gc();
		super.onDestroy();
	}

    /** Clears out the audio Player. */
    public static void clearMediaPlayer() {
    	// stop and release are wrapped separately, so a failure in stop still lets release run.
    	// The three static fields are reset whether or not a player existed.
    	if (mediaPlayer != null) {
    		try {
    			mediaPlayer.stop();
    		} catch (Exception e) {
    		}
    		try {
    			mediaPlayer.release();
    		} catch (Exception e) {
    		}
    	}
    	isAudioPlaying = false;
    	mediaPlayer = null;
    	mediaPlaying = "";
    }
    
    /** Fills in the web view for the content area from the djolt template, 
     * falling back to the plain content if there is no template. 
     */
    private void renderLocationContent(Location location) {
		if (location == null) {
			LogHelper.error(true, this, "renderLocationContent", "no Location???");
			return;
		}

		// try to do it using a djolt template...
		String template_path = AbstractDAB.instance.getPath("data", "content.html.djolt");
		// A missing template path skips straight to the fallback renderer below.
		if (template_path == null) {
			LogHelper.error(true, this, "renderLocationContent", "no data/content.html.djolt");
		} else {
			// The template sees the location's item map under "item", the formatted address and
			// event fields, and a small preferences map.
			Map<String,Object> templateData = new HashMap<String,Object>();
			templateData.put("item", ItemJSON.getMap(location.getD()));
			templateData.put("addressLong", location.getAddressLong());
			templateData.put("eventRangeFormatted", location.getEventInfo());
			templateData.put("eventDaysFormatted", DateHelper.formatIsodays(location.getEventDays()));
			templateData.put("eventTimeFormatted", location.getEventTimes());
			Map<String,Object> preferences = new HashMap<String,Object>();
			// fake a preferences page with just the bits we need...
			int textColor = App.instanceApp.getTextColor();
			// The text colour becomes a CSS rgb() string; for example, 0xFFFF8000 gives
			// "rgb(255,128,0)". fontScale is fixed at "100".
			int red = Color.red(textColor);
			int green = Color.green(textColor);
			int blue = Color.blue(textColor);
			preferences.put("fontColor", "rgb("+red+","+green+","+blue+")");
			preferences.put("fontScale", "100");
			templateData.put("preferences", preferences);
		
			FakeDjolt fakeDjolt = new FakeDjolt();
			String body = fakeDjolt.renderFile(template_path, templateData);
			// A null body means the template produced nothing, which drops through to the
			// fallback.
			if (body != null) {
				View header = findViewById(R.id.header);
				if (header != null) {
					header.setVisibility(View.GONE);
				}
	
				webview.setBackgroundColor(App.instanceApp.getBackgroundColor());		
				
				System.err.println("--- BODY ---");
				System.err.println(body);
				System.err.println("--- END ---");
				
				// escape characters that loadData would otherwise interpret
				body = body.replace("%", "%25")
						  .replace("#", "%23")
						  .replace("\\", "%5c")
						  .replace("?", "%3f");
				
				// loadData reads the string as URL-encoded data, so %, #, \ and ? are escaped
				// before the call. % is replaced first so the escapes added after it are not
				// escaped again; for example, "50%?" becomes "50%25%3f".
				webview.loadData(body, "text/html; charset=utf-8", null);  
				return;
			}
		}

		LogHelper.error(true, this, "renderLocationContent", "calling fallback because we didnd't find a template");
		// Reached when there is no template path or the render returned null.
		renderLocationContentFallback(location);
	}

	/** Fills in the web view for the content area straight from the 
	 * location's content, used when there is no template. 
	 */
	private void renderLocationContentFallback(Location location) {
		if (location == null) {
			LogHelper.error(true, this, "renderLocationContent", "no Location???");
			return;
		}
		// With no content nothing is loaded, and the web view keeps whatever it had.
		String content = location.getContent();
		if (StringHelper.isEmpty(content)) {
			LogHelper.error(true, this, "renderLocationContentFallback", "no content - programming / state management error");
			return;
		}
		
		View header = findViewById(R.id.header);
		if (header != null) {
			header.setVisibility(View.GONE);
		}

		webview.setBackgroundColor(App.instanceApp.getBackgroundColor());
		// The page is built from the style rules onward, and the opening html, head and style tags
		// are added in front last. Title and address are HTML-encoded, and String.valueOf turns a
		// null address into "null". The content is inserted as it is.
		String source = "* { font-family: sans-serif; font-size: 12pt; color: white; }";
		source += "h1 { font-size: 16pt; }";
		source += "</style></head>";
		source += "<body id='id_body'>";
		source += "<h1>" + TextUtils.htmlEncode(StringHelper.unnulled(location.getTitle())) + "</h1>";
		source += "<div class='address'>" + TextUtils.htmlEncode(String.valueOf(location.getAddressLong())) + "</div>";
		source += content;
		source += "<div style='clear: both'></div></body></html>";
		source = "<html><head><style type='text/css'>" + source;
		// escape % so loadData doesn't interpret it
		source = source.replaceAll("%", "&#37;");
		
		
		// Every %, including any inside the content, has already been turned into the entity
		// &#37;, so loadData sees no % escapes.
		webview.loadData(source, "text/html; charset=utf-8", null);  
	}

    /** Converter for locations. */
	protected static class LocationInDetailAdapter extends LocationAdapter {

		LocationInDetailAdapter(Location location) {
			super(location);
		}
		
		/** Our summary is the long address. */
		@Override
		public String getSummary() {
			// location is the field inherited from LocationAdapter and set by the constructor.
			return location.getAddressLong();
		}
	}
	
	/** Callback class.
	 * 
	 * The content in a location currently relies on the URLs appearing in the right place, 
	 * which is done in the DAB as we insert the content. We need to handle this here!
	 */
	private class DetailWebViewClient extends WebViewClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
		/**
		 * One toast is reused for every message from this client, so each new message replaces the
		 * text of the last.
		 */
		private Toast toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "url=", url);
			
			if (App.instanceApp.getDestinationID().equals("saskatchewan")) {
			}
			
			boolean handled = false;
			
			Pattern        damgo_rex     = Pattern.compile("^dam[^:]*://go/(location|title)/(.*)");
			Matcher        damgo_match   = damgo_rex.matcher(url);
			if (damgo_match.find()) {
				try {
					String damgo_mode     = damgo_match.group(1);
					String damgo_where    = damgo_match.group(2);
					LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "damgo_mode=", damgo_mode, "damgo_where=", damgo_where);
					// In location mode the raw target is handed to AbstractTab and this screen
					// finishes.
					if (StringHelper.isSame(damgo_mode, "location")) {
						AbstractTab.setNavigateToLocation(damgo_where);
						finish();
						handled = true;
					} else if (StringHelper.isSame(damgo_mode, "title")) {
						// In title mode the target is URL-decoded and lowercased, then compared
						// with each location's lowercased title, and the first match is navigated
						// to. With no match, handled stays false and the web view loads the URL
						// itself.
						String where_decode  = URLDecoder.decode(damgo_where, "UTF-8").toLowerCase();
						Location location    = null;
						LocationManagerDB locationManager = LocationManagerDB.instance();
						for (Location test : locationManager.getLocations()) {
							String check = test.getTitle().toLowerCase();
							if (StringHelper.isSame(where_decode, check)) {
								location = test;
								break;
							}
						}
						if (location != null) {
							AbstractTab.setNavigateToLocation(location);
							finish();
							handled = true;
						}
					}
				} catch (Exception e) {
					// Any exception in the go handling, such as a decoding failure, makes the web
					// view load the URL directly.
					view.loadUrl(url);
					handled = true;
				}
			} else if (url.endsWith("mp3") || url.endsWith("m4a")) {
				try {
					// Tapping the URL already held by the player toggles pause and play once
					// onPrepared has set isAudioPlaying. Before that, the tap goes on past this
					// check to the setup below.
					if (url.equals(mediaPlaying)) {
						if (isAudioPlaying) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
							} else {
								mediaPlayer.start();
							}
							handled = true;
							return handled;
						}
					} else if (mediaPlayer != null) {
						// A different URL stops and releases the old player, then clearMediaPlayer
						// resets the shared fields.
						mediaPlayer.stop();
						mediaPlayer.release();
						clearMediaPlayer();
					}
					
					CharSequence text = "Your audio will begin shortly...";
			    	toast.setText(text);
			    	toast.show();
			    	        	
			    	// Playback starts in onPrepared, which sets isAudioPlaying.
			    	mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnErrorListener(this);
			        
					mediaPlayer.prepare();
					
					// Recorded only after prepare returns, so a failed prepare leaves the earlier
					// value in place.
					mediaPlaying = url;
			 
				} 
				catch (IOException ex) {
					LogHelper.error(this, " Error processing MP3", ex);
					
					toast.setText("There was an internal error with the media player, you may need to turn your device on and off: " + ex.getLocalizedMessage());
					toast.show();
				}
				catch (IllegalStateException ex) {
					LogHelper.error(this, " Media    Player    Issue    ", ex);
					
					toast.setText("There was an internal error with the media player, you may need to turn your device on and off: " + ex.getLocalizedMessage());
					toast.show();
				}
				catch (NullPointerException ex) {
					LogHelper.error(this, " Media    Player  NullPointerException   ", ex);
					
				}
				
				// Audio links count as handled even when setup failed, so the web view never
				// navigates to them.
				handled = true;
		    } else if (DABWebViewHelper.handleTel(ActivityLocationDetail.this, view, url)) {
				handled = true;
			} else if (DABWebViewHelper.handleMailto(ActivityLocationDetail.this, view, url)) {
				handled = true;
			} else if (DABWebViewHelper.isFile(ActivityLocationDetail.this, view, url)) {
				// don't know what to do with this...
			} else {
				// Any link not matched above opens in the external web activity.
				ActivityExternalWeb.startActivityExternalWeb(ActivityLocationDetail.this, url);
				handled = true;
			}

			// false lets the web view load the URL itself, which happens for file URLs and for
			// title links that match no location.
			return handled;
		}

		/**
		 * Limits the distance injection to the first finished page that has a distance, for this
		 * client instance.
		 */
		boolean isDistanceInjected = false;
		@Override
		public void onPageFinished(WebView webview, String url) {
			
			if (!isDistanceInjected) {
				if (distance != null) {
					// Inject distance info into Page
					webview.loadUrl("javascript:document.getElementById('id_address').style.display = \"none\";");
					
					// The address block is hidden, the distance is written into id_distance, and
					// the block is shown again; each step runs as javascript in the loaded page.
					webview.loadUrl("javascript:document.getElementById('id_distance').innerHTML = '" + distance + "'");
					
					webview.loadUrl("javascript:document.getElementById('id_address').style.display = \"block\";");
					isDistanceInjected = true;
				} else {
					LogHelper.debug(true, this, "No DISTANCE to inject");
				}
			}
		}
		
		/** Called when the media player is ready. */
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			// The flag stops a second start and stays set until clearMediaPlayer resets it.
			if (!isAudioPlaying) {
				isAudioPlaying = true;
				mediaPlayer.start();
			}
		}
		
	    /** Called when the media player is done. */
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// The finished player is released and the shared state reset, so the next tap on the
			// same URL builds a new player.
			mediaPlayer.release();
			clearMediaPlayer();
		}
		
		/** Called with an error. */
		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
			// reset returns the player to idle, and returning false makes the framework also call
			// onCompletion, which releases the player and clears the shared state.
			mediaPlayer.reset();
		
			CharSequence text = "There was an unknown error with the media player";
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            	text = "There media player dired please try again";
            }
            
            LogHelper.error(this, "There was an error with the Media Player" + " what = (int)" + what + " extra = (int) " + extra);
            toast.setText(text);
            toast.show();
            
			return false;
		}
	}
}
