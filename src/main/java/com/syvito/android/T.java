package com.syvito.android;

/**
 * 
 * Body of English translation strings for use in java code. The layout files have other strings that are not handled by T
 */

public class T {

	/**
	 * Holds the first T constructed. Later instances never replace it.
	 */
	public static T instance;

	public T() {
		// Locks only the new object, so two threads constructing at once can both see null.
		synchronized (this) {
			if (instance == null)
				instance = this;
		}
	}

	public String groupSM = "(Social Media Window)";
	public String lSMTextMissing = "Enter a message first";
	public String lSMTextTooLong = "Your message is too long";
	public String lSMError = "Posting Error";
	public String lSMLoginError = "Login Error";
	public String lSMUploadingPhoto = "Uploading Photo"; // caption for dialog window
	public String lSMUploadingComment = "Uploading Comment"; // caption for dialog window
	public String lSMValidating = "Validating "; // followed by service name -- caption for dialog window
	public String lSMShareLocation = "Share This"; // do not add an ending period here
	public String lSMPhotoAttached = "Photo Attached";
	public String lSMPosting = "Posting";
	public String lSMLoginFailed = "Login Failed";

	public String lSMMustConfigureSomething = "Press 'Settings' first to configure Social Media";

	public String lSMMustConfigureImage = "Press 'Settings' first to configure Social Media with a photo uploader";
	/**
	 * %d takes the photo limit, e.g. String.format(lsSMTooManyPhotos, 5).
	 */
	public String lsSMTooManyPhotos = "Maximum number of photos (%d) reached";

	public String lARAvailable = "Turn the phone sideways for AR (Augmented Reality)";
	public String lARAvailableCC = "Turn the phone counter-clockwise for AR (Augmented Reality)";
	public String arOutOfRange = "There are no places close enough right now to display in Augmented Reality (AR)";
}
