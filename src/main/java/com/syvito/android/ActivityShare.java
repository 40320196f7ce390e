/*
 * Gathers a comment and up to PostItem.MAX_PHOTOS camera photos in one PostItem, then posts them
 * on a background task to Facebook and Flickr, to each that has a valid session. Flickr only takes
 * photos, so a comment alone goes only to Facebook. A camera shot is written to a cache file held
 * in pendingPhoto and joins the post only when the camera reports success and the file exists. One
 * Listener collects the first error of all the requests; with none, the screen closes.
 */
package com.syvito.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvito.android.helper.FacebookHelper;
import com.syvito.android.helper.FlickrHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * The share tab's screen: a comment, with photos from the camera, posted to each social service
 * that is logged in.
 */
public class ActivityShare extends Activity {

	/**
	 * The request code that onActivityResult checks, so results of other requests are ignored.
	 */
	static final int REQUEST_CAMERA = 1;

	public TextView share_title;
	public EditText share_comment;
	public TextView share_charcount;
	public LinearLayout share_photos;
	public Button share_camera;
	public Button share_post;
	public Button share_cancel;

	/**
	 * Shared by the camera results and the posting: each accepted shot adds to its photos.
	 */
	private final PostItem post = new PostItem();
	/**
	 * The file the camera was asked to write; set before each launch and cleared once accepted.
	 */
	private File pendingPhoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		AbstractTab.commonActivityIntentSetup(this, getIntent());
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		share_title.setText(T.instance.lSMShareLocation);
		share_comment.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence _s, int _start, int _count, int _after) {
			}

			public void onTextChanged(CharSequence _s, int _start, int _before, int _count) {
			}

			public void afterTextChanged(Editable _s) {
				updateCharCount();
			}
		});
		// Shows the full count before anything is typed.
		updateCharCount();
	}

	/** the characters left */
	void updateCharCount() {
		// Goes negative once the comment is too long: a comment 10 characters over the limit shows
		// -10, and posting then refuses it.
		share_charcount.setText(String.valueOf(PostItem.MAX_LENGTH - share_comment.getText().length()));
	}

	public void share_cancel_onClick(Button _button) {
		finish();
	}

	public void share_camera_onClick(Button _button) {
		// Checked before a file name is made, so a refused shot creates nothing.
		if (post.photos.size() >= PostItem.MAX_PHOTOS) {
			UIHelper.showMessageToast(this, String.format(T.instance.lsSMTooManyPhotos, PostItem.MAX_PHOTOS));
			return;
		}
		// The time in the name keeps each shot's file apart from the earlier ones.
		pendingPhoto = new File(getCacheDir(), "share-" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT asks the camera app to write the full image to this file instead of
		// returning a small one in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pendingPhoto));
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception x) {
			// Reached when no app can handle the capture intent.
			UIHelper.showMinorIssueToast(this, "No camera");
		}
	}

	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		// A cancelled shot, another request or a camera that wrote no file leaves the post as it
		// was.
		if ((_requestCode != REQUEST_CAMERA) || (_resultCode != RESULT_OK) || (pendingPhoto == null) || !pendingPhoto.isFile())
			return;
		post.photos.add(pendingPhoto);
		ImageView thumb = new ImageView(this);
		thumb.setImageBitmap(BitmapFactory.decodeFile(pendingPhoto.getPath()));
		share_photos.addView(thumb, new LinearLayout.LayoutParams(96, 96));
		UIHelper.showMessageToast(this, T.instance.lSMPhotoAttached);
		// Cleared so a later result cannot add the same file a second time.
		pendingPhoto = null;
	}

	public void share_post_onClick(Button _button) {
		// Trimmed, so a comment of only spaces counts as empty.
		post.message = share_comment.getText().toString().trim();
		final FacebookHelper facebook = App.instanceApp.hasSMFacebook() ? new FacebookHelper() : null;
		final FlickrHelper flickr = App.instanceApp.hasSMFlickr() ? new FlickrHelper() : null;
		final boolean toFacebook = (facebook != null) && facebook.isSessionValid();
		// No photos means nothing to send to Flickr, even with a valid session.
		final boolean toFlickr = (flickr != null) && flickr.isSessionValid() && !post.photos.isEmpty();

		// The checks run in order, empty, too long, then no destination; only the last branch
		// starts any network work.
		if (StringHelper.isEmpty(post.message)) {
			UIHelper.showMessageToast(this, T.instance.lSMTextMissing);
		} else if (post.message.length() > PostItem.MAX_LENGTH) {
			UIHelper.showMessageToast(this, T.instance.lSMTextTooLong);
		} else if (!toFacebook && !toFlickr) {
			UIHelper.showMessageToast(this, post.photos.isEmpty() ? T.instance.lSMMustConfigureSomething : T.instance.lSMMustConfigureImage);
		} else {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			final ProgressDialog progress = ProgressDialog.show(this, T.instance.lSMPosting, post.photos.isEmpty() ? T.instance.lSMUploadingComment : T.instance.lSMUploadingPhoto, true, false);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... _none) {
					// One listener for every request, so the first error from any of them is the
					// one reported.
					Listener listener = new Listener();
					if (toFacebook)
						postToFacebook(facebook, listener);
					if (toFlickr)
						for (File photo : post.photos)
							flickr.postPhoto(listener, photo, photo.getName(), "image/jpeg", post.message);
					// Null when no request failed; onPostExecute receives it on the main thread.
					return listener.error;
				}

				@Override
				protected void onPostExecute(String _error) {
					progress.dismiss();
					if (_error != null) {
						UIHelper.showInternalIssueToast(ActivityShare.this, T.instance.lSMError + ": " + _error);
					} else {
						UIHelper.showMessageToast(ActivityShare.this, T.instance.lSMPosting);
						finish();
					}
				}
			}.execute();
		}
	}

	/** the comment alone, or each photo with it in an album of the destination's name */
	void postToFacebook(FacebookHelper _facebook, Listener _listener) {
		// Without photos, only the comment is posted.
		if (post.photos.isEmpty()) {
			_facebook.postMessage(_listener, post.message);
			return;
		}
		_facebook.createAlbum(_listener, App.instanceApp.getDestinationTitle());
		try {
			// The album id is read from the listener's last response, the one the album request
			// left; an answer without "id" throws, and no photo is posted.
			Long album = Long.valueOf(new JSONObject(_listener.response).getString("id"));
			for (File photo : post.photos)
				_facebook.postPhoto(_listener, album, FacebookHelper.processBitmap(photo.getPath()), post.message);
		} catch (Exception x) {
			// Replaces any error the listener already holds.
			_listener.error = String.valueOf(x.getMessage());
		}
	}

	/** keeps the last answer, and the first error of the posts */
	static class Listener extends FacebookRequestListenerBase implements AsyncRunner.RequestListener {
		String response;
		String error;

		public void onComplete(String _response) {
			response = _response;
			// A body containing "error" counts as a failure; response is still updated, but only
			// the first error is kept.
			if ((_response != null) && _response.contains("\"error\"") && (error == null))
				error = _response;
			LogHelper.debug(true, this, "onComplete", "response=", _response);
		}

		void failed(Exception _e) {
			// String.valueOf turns a null message into "null", so error is set and the post still
			// counts as failed.
			if (error == null)
				error = String.valueOf(_e.getMessage());
		}

		/**
		 * Each kind of exception goes through failed, so they share the keep-the-first rule.
		 */
		@Override
		public void onIOException(IOException _e) { failed(_e); }

		@Override
		public void onFileNotFoundException(FileNotFoundException _e) { failed(_e); }

		@Override
		public void onMalformedURLException(MalformedURLException _e) { failed(_e); }

		public void onError(Exception _e) { failed(_e); }
	}
}
