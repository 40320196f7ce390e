package com.syvito.android;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the share screen posts: a comment and the photos taken for it.
 */
public class PostItem {

	/** the JPEG quality of a posted photo */
	public static int PHOTO_COMPRESSION_QUALITY = 80;
	/** the longest comment */
	public static final int MAX_LENGTH = 420;
	/** the most photos one post takes */
	public static final int MAX_PHOTOS = 3;

	/**
	 * The message starts empty rather than null, so a post without a comment still has a message.
	 */
	public String message = "";
	public final List<File> photos = new ArrayList<File>();
}
