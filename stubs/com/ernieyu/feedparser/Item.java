/*
 * Stand-in for the ernieyu feed parser, which no registry serves: a small RSS and Atom parser over
 * the platform's DOM parser, with the members the app calls.
 */
package com.ernieyu.feedparser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** an RSS item or an Atom entry */
public class Item extends Element {
	private final boolean atom;

	Item(Element _element, boolean _atom) {
		super(_element);
		atom = _atom;
	}

	public String getTitle() {
		return childContent("title");
	}

	/** Atom: the content, else the summary */
	public String getDescription() {
		if (!atom)
			return childContent("description");
		String content = childContent("content");
		return ((content != null) && (content.length() > 0)) ? content : childContent("summary");
	}

	/** Atom: the first link's href */
	public String getLink() {
		if (!atom)
			return childContent("link");
		Element link = getElement("link");
		return (link == null) ? null : link.getAttributes().getValue("href");
	}

	public String getGuid() {
		return childContent(atom ? "id" : "guid");
	}

	/** RSS pubDate or Atom updated, null when missing or unreadable */
	public Date getPubDate() {
		String value = childContent(atom ? "updated" : "pubDate");
		if (value == null)
			return null;
		String[] patterns = atom ? new String[] { "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" }
			: new String[] { "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(value);
			} catch (Exception x) {
				// try the next form
			}
		}
		return null;
	}
}
