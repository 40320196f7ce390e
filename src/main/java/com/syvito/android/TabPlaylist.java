/*
 * Makes a tab that plays or stops one audio stream each time it is tapped. Every tap runs a new
 * PlayerTask in the background, and the static mediaPlayer and playerState decide what that tap
 * does. From NotRunning a tap starts playback, a tap while Starting only shows a wait message, and
 * a tap while Running stops the stream. A .pls or .m3u address is first downloaded, and the first
 * http address found in it is played. The MediaPlayer callbacks and the stop path release the
 * player and put the state back to NotRunning, and toasts report each step to the user.
 */
package com.syvito.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvito.helper.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsonx.JSONObject;

public class TabPlaylist extends AbstractTab {
	
	public static final  String TAB_ID = "PlaylistTab";

	/* ===========================================================================================================
	 * variables
	 */

	private static MediaPlayer mediaPlayer = null;
	/**
	 * Both this field and mediaPlayer are static, so all tab instances and all tasks share one
	 * player and one state.
	 */
	private static PlayerState playerState = PlayerState.NotRunning;

	private String url;


	/* ===========================================================================================================
	 * Constructor
	 */
	
	public TabPlaylist(JSONObject tabd) {
		super(tabd, R.drawable.top_youtube);
		// Holds null when the tab JSON has no "url", and isOK then hides the tab.
		url = getString("url", null);
	}

	/* ===========================================================================================================
	 * Methods
	 */

	@Override
	public boolean needsDB() {
		return false;
	}
	
	public boolean isOK() {
		return !StringHelper.isEmpty(url);
	}

	public void startActivity(Activity _currentActivity ) {
		PlayerTask task = new PlayerTask();
		task.execute(url);
	}

	
	/* ===========================================================================================================
	 * Player Task
	 */
	
	enum PlayerState { NotRunning, Starting, Running }

	/**
	 * A static nested class, so it keeps no reference to the tab and reaches the player only
	 * through the static fields.
	 */
	private  static class PlayerTask 
			extends AsyncTask<String, String, Void>
			implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {

		private Toast toast;

	    public PlayerTask() {
	    	// The same toast is reused for every message, so a new message replaces the text of
	    	// the previous one.
	    	toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
	    }
	    
	    // Standard Async methods
		@Override
		synchronized protected Void doInBackground(String... _urls) {
			// Nothing is played when execute was called with no arguments.
			if ( _urls.length == 0 )
				return null;
			
			String url = _urls[0];
			switch ( playerState ) {
			case NotRunning: {
				publishProgress("Starting audio");
				playerState = PlayerState.Starting;
				
				// check for m3u or pls
				if ( url != null && ( url.indexOf(".pls") > -1 || url.indexOf(".m3u") > -1) ) {
					publishProgress("Finding stream");
					url = parseWrapper(url);
				}
				
				// start playing
				if ( url == null ) {
					publishProgress("Sorry, cannot find audio");
					playerState = PlayerState.NotRunning;
				} else {
					try {
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(DAB.context, Uri.parse(url));  
						mediaPlayer.setOnPreparedListener(this);
						mediaPlayer.setOnCompletionListener(this);
						mediaPlayer.setOnErrorListener(this);
						// prepare blocks this background thread until the source is ready. start()
						// itself is left to onPrepared.
						mediaPlayer.prepare(); 
					} catch (IOException ioe) {
						publishProgress("An unexpected error happened");
						// Calling onCompletion here releases the partly set up player and resets
						// the state, just as a finished stream does.
						onCompletion(mediaPlayer);
					}
				}
				break;
			}
			case Starting: {
				publishProgress("Please wait a second");
				break;
			}
			case Running: {
				// A tap while playing stops the stream through the same cleanup path used when
				// playback ends.
				onCompletion(mediaPlayer);
				break;
			}
			}
			return null;
		}


		/**
		 * AsyncTask delivers this on the UI thread, which makes it the place where the toast can
		 * be changed.
		 */
		protected void onProgressUpdate (String... messages) {
			for (String msg : messages ) {
				toast.setText(msg);
				toast.show();
			}
		}
		
		protected void onPostExecute(Void a2s) {
		}
		
		//  MediaPlayer onPrepared callback
		public void onPrepared(MediaPlayer _mediaPlayer) {
			// A null field means the player was released before it became ready, so playback is
			// not started.
			if (mediaPlayer == null) {
				playerState = PlayerState.NotRunning;
			} else {
				publishProgress("Starting stream");
				mediaPlayer.start();
				playerState = PlayerState.Running;
			}
		}

		// MediaPlayer onCompletion callback
		public void onCompletion(MediaPlayer _mediaPlayer) {
			// Called both by the player and directly from doInBackground. Errors from stop and
			// release are swallowed, so the field and state are always reset afterwards.
			if ( mediaPlayer != null ) {
				publishProgress("Stopping stream");
				try { mediaPlayer.stop(); } catch (Exception ex2) { }
				try { mediaPlayer.release(); } catch (Exception ex2) { }
			}
			publishProgress("Stopped audio");
			mediaPlayer = null;
			playerState = PlayerState.NotRunning;
		}

		// MediaPlayer onError callback
		public boolean onError(MediaPlayer _mediaPlayer, int what, int extra) {
			if ( what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
				publishProgress("The media player died - try again");
			} else {
				publishProgress("The media player died with an unknown error");	
			}
			if (mediaPlayer != null) {
				try { mediaPlayer.stop(); } catch (Exception ex2) { }
				try { mediaPlayer.release(); } catch (Exception ex2) { }
			}
			mediaPlayer = null;
			playerState = PlayerState.NotRunning;
			// Returning false tells MediaPlayer that the error was not handled, so it then calls
			// onCompletion. By then the field is null, and that call only shows "Stopped audio".
			return false;
		}

		// utility methods
		private String parseWrapper(String _urlM3U) {
		    HttpURLConnection urlc = null;
		    InputStream is = null;
		    BufferedReader br = null;
			try {
			    URL urlPage = new URL(_urlM3U);
			    urlc = (HttpURLConnection) urlPage.openConnection();
				is = urlc.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));  
				String line;
				while (true) {
					line = br.readLine();
					if ( line == null )
						break;
					int i = line.indexOf("http");
					if ( i != -1 ) {
						return line.substring(i).replaceAll("\\s*$","");
					}
				}
			} catch (MalformedURLException malurlE) {
				malurlE.printStackTrace();
			} catch (IOException ioE) {
				ioE.printStackTrace();
			} finally {
				if ( urlc != null ) { 
					try { urlc.disconnect(); } catch ( Exception ex ) { }
				}
				if ( br != null ) { 
					try { br.close(); } catch ( Exception ex ) { }
				}
				if ( is != null ) { 
					try { is.close(); } catch ( Exception ex ) { }
				}
			}
			return null;
		}

	}
}
