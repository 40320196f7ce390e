/*
 * Robolectric tests of the settings tab's social-service screens and of the share screen, reached
 * from the home list through BrowsingTest helpers. Facebook requests are recorded as bundles in
 * the static AsyncFacebookRunner.posted list, which is emptied after every test together with
 * ending the app process, so each test counts from zero. signIn walks to the Facebook screen and
 * waits for the logged-in identity. takePhoto answers the share screen's camera intent by writing
 * the given bytes to the file that intent names, so the later post either sends that file or
 * rejects it.
 */
package com.syvito.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.syvito.TestApp;
import com.syvito.android.helper.FacebookHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The settings tab's social services and the share tab, with the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	/**
	 * posted is static, so it is emptied here before the process ends.
	 */
	@After
	public void endProcess() throws Exception {
		AsyncFacebookRunner.posted.clear();
		TestApp.endProcess();
	}

	/** signs in on the Facebook screen of the settings tab */
	static ActivitySMFacebook signIn(ActivityTopList _home) throws Exception {
		ActivitySettingsList settings = BrowsingTest.next(BrowsingTest.open(_home, "Settings"), ActivitySettingsList.class);
		BrowsingTest.tapRow(settings, "Facebook");
		final ActivitySMFacebook facebook = BrowsingTest.next(settings, ActivitySMFacebook.class);
		// The identity text changes only after the sign-in finishes, which is why the next line
		// polls with await instead of checking at once.
		facebook.loginout.performClick();
		assertTrue(TestApp.await(() -> "Logged in as Sample User".equals(facebook.identity.getText().toString())));
		return facebook;
	}

	@Test
	public void settingsListTheServicesAndFacebookLogsInAndOut() throws Exception {
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		ActivitySettingsList settings = BrowsingTest.next(BrowsingTest.open(home, "Settings"), ActivitySettingsList.class);
		assertEquals("[Facebook, Flickr]", BrowsingTest.rows(settings).toString());
		assertEquals("Not logged in", BrowsingTest.summary(settings, 0));

		BrowsingTest.tapRow(settings, "Facebook");
		ActivitySMFacebook facebook = BrowsingTest.next(settings, ActivitySMFacebook.class);
		assertEquals("Not logged in", facebook.identity.getText().toString());
		// signIn navigates from the home list again and returns a new Facebook screen, which
		// replaces the one opened above.
		facebook = signIn(home);
		assertEquals("Logout from Facebook", facebook.loginout.getText().toString());
		// A new FacebookHelper sees the stored session, so the sign-in outlives the screen that
		// made it.
		assertTrue(new FacebookHelper().isSessionValid());
		assertEquals("Sample User", BrowsingTest.summary(BrowsingTest.next(BrowsingTest.open(home, "Settings"), ActivitySettingsList.class), 0));

		facebook.loginout.performClick();
		assertFalse("the stored session is gone", new FacebookHelper().isSessionValid());
		assertEquals("Not logged in", facebook.identity.getText().toString());
		assertEquals("Login to Facebook", facebook.loginout.getText().toString());
		facebook.loginout.performClick();
		// The lambda below needs an effectively final variable, and facebook has been reassigned,
		// so it is copied here first.
		final ActivitySMFacebook again = facebook;
		assertTrue("the screen logs in again", TestApp.await(() -> again.identity.getText().toString().startsWith("Logged in as")));
	}

	@Test
	public void shareRefusesAnEmptyCommentAndNeedsALoggedInService() throws Exception {
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		ActivityShare share = BrowsingTest.next(BrowsingTest.open(home, "Share"), ActivityShare.class);
		// With an empty comment, the counter shows the full MAX_LENGTH as the characters left.
		assertEquals(String.valueOf(PostItem.MAX_LENGTH), share.share_charcount.getText().toString());
		share.share_post.performClick();
		assertEquals(T.instance.lSMTextMissing, ShadowToast.getTextOfLatestToast());

		share.share_comment.setText("Hello from the harbour");
		// "Hello from the harbour" has 22 characters, so the counter drops to MAX_LENGTH minus 22.
		assertEquals(String.valueOf(PostItem.MAX_LENGTH - 22), share.share_charcount.getText().toString());
		share.share_post.performClick();
		// The comment now has text but no service is logged in, so a different toast appears and
		// no request reaches posted.
		assertEquals(T.instance.lSMMustConfigureSomething, ShadowToast.getTextOfLatestToast());
		assertTrue(AsyncFacebookRunner.posted.isEmpty());
	}

	/** the share screen's camera takes a picture holding these bytes */
	static File takePhoto(ActivityShare _share, byte[] _picture) throws Exception {
		_share.share_camera.performClick();
		// Takes the intent the share screen started for a result. Its EXTRA_OUTPUT Uri is the file
		// the camera is expected to fill.
		Intent camera = shadowOf(_share).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		java.nio.file.Files.write(photo.toPath(), _picture);
		// Sends RESULT_OK back with the same intent, as a camera app would after saving the
		// picture.
		shadowOf(_share).receiveResult(camera, Activity.RESULT_OK, null);
		return photo;
	}

	@Test
	public void aCommentWithAPhotoReachesFacebook() throws Exception {
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		signIn(home);
		ActivityShare share = BrowsingTest.next(BrowsingTest.open(home, "Share"), ActivityShare.class);
		share.share_comment.setText("Sunset at the pier");

		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		// Compressing a 64 by 48 ARGB bitmap to JPEG at quality 90 gives real image bytes, so the
		// photo passes any check that it is an image.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		takePhoto(share, jpeg.toByteArray());
		assertEquals(1, share.share_photos.getChildCount());

		share.share_post.performClick();
		assertTrue(TestApp.await(() -> share.isFinishing()));
		// Exactly two requests are sent: first one to me/albums, then the photo upload to a path
		// ending in /photos, which carries the comment as its message.
		assertEquals(2, AsyncFacebookRunner.posted.size());
		assertEquals("me/albums", AsyncFacebookRunner.posted.get(0).getString("path"));
		Bundle photoPost = AsyncFacebookRunner.posted.get(1);
		assertTrue(photoPost.getString("path"), photoPost.getString("path").endsWith("/photos"));
		assertEquals("Sunset at the pier", photoPost.getString("message"));
	}

	/**
	 * NATIVE graphics mode runs Android's real bitmap decoding, so the text bytes written below
	 * fail to decode as an image.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aPhotoFileThatHoldsNoImageIsReported() throws Exception {
		ActivityTopList home = TestApp.start(ActivityTopList.class);
		signIn(home);
		ActivityShare share = BrowsingTest.next(BrowsingTest.open(home, "Share"), ActivityShare.class);
		share.share_comment.setText("Dusk");
		File broken = takePhoto(share, "no picture".getBytes("UTF-8"));
		share.share_post.performClick();
		// The toast is expected to end with "not an image: " followed by the photo file's path.
		assertTrue(TestApp.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("not an image: " + broken.getPath())));
	}
}
