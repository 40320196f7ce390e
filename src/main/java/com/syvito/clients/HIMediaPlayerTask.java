/*
 * Plays or stops an audio URL in the background, and each run of the task toggles playback. A
 * static state shared by all task instances decides whether a run starts playback, only waits, or
 * stops the current player. Playlist URLs are first resolved to a stream address by reading the
 * playlist over HTTP, and a locally cached copy of the audio is used in place of the remote stream
 * when one exists. Status text goes through publishProgress and is shown by one reused toast on
 * the UI thread. The completion and error callbacks change the same static player and state, and
 * both leave the player released and null and the state NotRunning.
 */
package com.syvito.clients;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvito.android.DAB;
import com.syvito.helper.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HIMediaPlayerTask extends AsyncTask<String,String,Void> 
                               implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private Toast toast;
	/**
	 * Static so that a new task, created for the next request, can find and stop the player that
	 * an earlier task started.
	 */
	private static MediaPlayer mediaPlayer = null;
	enum PlayerState {NotRunning, Starting, Running}
	private static PlayerState playerState = PlayerState.NotRunning;

	public HIMediaPlayerTask() {
		super();
		toast = Toast.makeText(DAB.context,"",Toast.LENGTH_SHORT);
	}

	@Override protected synchronized Void doInBackground(String ... _urls) {
		if (_urls.length!=0) {
			String url = _urls[0];
			// NotRunning starts playback, Starting only reports that start-up is under way, and
			// Running stops the current player, so running the task twice plays and then stops.
			switch (playerState) {
			case NotRunning:
				publishProgress("Starting audio");
				playerState = PlayerState.Starting;
				// See if we have a pls/m3u file and if so, extract the real stream URL
				if (url!=null&&(url.indexOf(".pls")>-1||url.indexOf(".m3u")>-1)) {
					publishProgress("Finding stream");
					url = this.parseWrapper(url);
				}
				if (url==null) {
					publishProgress("Sorry, cannot find audio");
					playerState = PlayerState.NotRunning;
				} else {
					try {
						mediaPlayer = new MediaPlayer ();
						// See if we have locally got the file of this audio url
						String file = HIDownloadProvider.instance().fileURLForAudioURL(url); //use cached file if available
						if (file!=null) {
							LogHelper.debug(true,this,"doInBackground","using local","url=",url,"file=",file);
							mediaPlayer.setDataSource(DAB.context, Uri.parse(file));
							publishProgress("Using cached media");
						} else {
							LogHelper.debug(true,this,"doInBackground","using remote","url=",url,"file=",file);
							mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
						}
						mediaPlayer.setOnPreparedListener(this);
						mediaPlayer.setOnCompletionListener(this);
						mediaPlayer.setOnErrorListener(this);
						// Blocks this background thread until the source is ready; an IOException
						// here or from setDataSource goes through onCompletion, so the half-built
						// player is released and the state returns to NotRunning.
						mediaPlayer.prepare(); 
					} catch (IOException error) {
						publishProgress("An unexpected error happened");
						onCompletion(mediaPlayer);
					}
				}
				break;
			case Starting:
				publishProgress("Please wait a second");
				break;
			case Running:
				onCompletion(mediaPlayer);
			}
		}
		return null;
	}

	@Override protected void onProgressUpdate(String ... _messages) {
		if (_messages.length>0) {
			String message = _messages[0];
			toast.setText(message);
			toast.show();                        
		}
	}

	@Override protected void onPostExecute(Void _result) {
	}

	public void onPrepared(MediaPlayer _mediaPlayer) {
		if (mediaPlayer == null) {
			// The user has requested to stop the audio while the background thread was preparing for it
			playerState = PlayerState.NotRunning;
		} else {
			publishProgress("Starting stream");
			mediaPlayer.start ();
			playerState = PlayerState.Running;
		}
	}

	public void onCompletion(MediaPlayer _mediaPlayer) {
		if (mediaPlayer != null) {
			publishProgress("Stopping stream");
			try { mediaPlayer.stop(); } catch (Exception error) { }; 
			try { mediaPlayer.release(); } catch (Exception error) { }; 
		}
		publishProgress("Stopped audio");
		mediaPlayer = null;
		playerState = PlayerState.NotRunning;
	}

	/**
	 * Code 100 is MediaPlayer.MEDIA_ERROR_SERVER_DIED. Returning false tells MediaPlayer the error
	 * was not handled, so it then calls onCompletion, which finds the player already null and only
	 * reports Stopped audio and resets the state.
	 */
	public boolean onError(MediaPlayer _mediaPlayer, int _what, int _extra) {
		if (_what==100)
			publishProgress("The media player died - try again");
		else
			publishProgress("The media player died with an unknown error");
		if (mediaPlayer != null) {
			try { mediaPlayer.stop(); } catch (Exception error) { }; 
			try { mediaPlayer.release(); } catch (Exception error) { }; 
		}
		mediaPlayer = null;
		playerState = PlayerState.NotRunning;
		return false;
	}

	private String parseWrapper(String _urlM3U) {
		URL urlPage = null; 
		HttpURLConnection connect = null; 
		InputStream connectStream = null;
		BufferedReader pageReader = null;
		try {
			urlPage = new URL(_urlM3U);
			connect = (HttpURLConnection) urlPage.openConnection();
			connectStream = connect.getInputStream();
			pageReader = new BufferedReader(new InputStreamReader(connectStream));
			String line = null;
			int pos = -1;
			while ((line=pageReader.readLine())!=null&&(pos=line.indexOf("http"))==-1);
			if (line==null||pos==-1) return null; else return line.substring(pos).replaceAll("\\s*$","");
		} catch (MalformedURLException e) { 
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
		} finally {
			if (connect!=null) try { connect.disconnect(); } catch (Exception e) { }
			if (pageReader!=null) try { pageReader.close(); } catch (Exception e) { }
			if (connectStream!=null) try { connectStream.close(); } catch (Exception e) { }
		}
		return null;
	} 
}
