/*
 * Stand-in for the developerWorks Android feed-parser sample, which no registry serves: an RSS
 * parser over the platform's SAX parser, with the members the app calls.
 */
package org.developerworks.android;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AndroidSaxFeedParser {
	private final String feedUrl;

	public AndroidSaxFeedParser(String _feedUrl) {
		feedUrl = _feedUrl;
	}

	/** the channel's items; a feed that can't be read or parsed throws */
	public List<RSSMessage> parse() {
		final List<RSSMessage> messages = new ArrayList<RSSMessage>();
		try {
			InputStream in = new URL(feedUrl).openConnection().getInputStream();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
					private RSSMessage message;
					private final StringBuilder text = new StringBuilder();

					@Override
					public void startElement(String _uri, String _local, String _qName, Attributes _attributes) {
						text.setLength(0);
						if ("item".equals(_qName))
							message = new RSSMessage();
					}

					@Override
					public void characters(char[] _ch, int _start, int _length) {
						text.append(_ch, _start, _length);
					}

					@Override
					public void endElement(String _uri, String _local, String _qName) {
						if (message == null)
							return;
						String value = text.toString();
						if ("item".equals(_qName)) {
							messages.add(message);
							message = null;
						} else if ("title".equals(_qName))
							message.setTitle(value);
						else if ("link".equals(_qName))
							message.setLink(value);
						else if ("description".equals(_qName))
							message.setDescription(value);
						else if ("pubDate".equals(_qName))
							message.setDate(value);
					}
				});
			} finally {
				in.close();
			}
		} catch (Exception x) {
			throw new RuntimeException(x);
		}
		return messages;
	}
}
