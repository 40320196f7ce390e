/*
 * Stand-in for the ernieyu feed parser, which no registry serves: a small RSS and Atom parser over
 * the platform's DOM parser, with the members the app calls.
 */
package com.ernieyu.feedparser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class FeedParserFactory {
	public static FeedParser newParser() {
		return new FeedParser() {
			public Feed parse(InputStream _in) throws FeedException {
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					return new Feed(new Element(factory.newDocumentBuilder().parse(_in).getDocumentElement()));
				} catch (Exception x) {
					throw new FeedException("can't parse the feed", x);
				}
			}
		};
	}
}
