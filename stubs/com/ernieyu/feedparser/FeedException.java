/*
 * Stand-in for the ernieyu feed parser, which no registry serves: a small RSS and Atom parser over
 * the platform's DOM parser, with the members the app calls.
 */
package com.ernieyu.feedparser;

public class FeedException extends Exception {
	public FeedException(String _message, Throwable _cause) {
		super(_message, _cause);
	}
}
