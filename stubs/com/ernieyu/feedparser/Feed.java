/*
 * Stand-in for the ernieyu feed parser, which no registry serves: a small RSS and Atom parser over
 * the platform's DOM parser, with the members the app calls.
 */
package com.ernieyu.feedparser;

import java.util.ArrayList;
import java.util.List;

/** an RSS channel's items or an Atom feed's entries */
public class Feed {
	private final List<Item> items = new ArrayList<Item>();

	Feed(Element _root) {
		boolean atom = "feed".equals(_root.getName());
		Element container = atom ? _root : _root.getElement("channel");
		if (container != null)
			for (Element e : container.getElementList(atom ? "entry" : "item"))
				items.add(new Item(e, atom));
	}

	public List<Item> getItemList() {
		return items;
	}
}
