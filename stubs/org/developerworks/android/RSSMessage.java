/*
 * Stand-in for the developerWorks Android feed-parser sample, which no registry serves: an RSS
 * parser over the platform's SAX parser, with the members the app calls.
 */
package org.developerworks.android;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RSSMessage {
	private String title;
	private String link;
	private String description;
	private Date date;

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		title = _title.trim();
	}

	public String getLink() {
		return link;
	}

	public void setLink(String _link) {
		link = _link.trim();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String _description) {
		description = _description.trim();
	}

	public Date getDate() {
		return date;
	}

	/** an RSS pubDate; one that can't be read leaves no date */
	public void setDate(String _date) {
		try {
			date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(_date.trim());
		} catch (Exception x) {
			date = null;
		}
	}
}
