/*
 * Stand-in for the ernieyu feed parser, which no registry serves: a small RSS and Atom parser over
 * the platform's DOM parser, with the members the app calls.
 */
package com.ernieyu.feedparser;

import java.io.InputStream;

public interface FeedParser {
	Feed parse(InputStream _in) throws FeedException;
}
