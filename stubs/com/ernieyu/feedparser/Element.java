/*
 * Stand-in for the ernieyu feed parser, which no registry serves: a small RSS and Atom parser over
 * the platform's DOM parser, with the members the app calls.
 */
package com.ernieyu.feedparser;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** an XML element: its name, text, attributes and child elements by name */
public class Element {
	private final String name;
	private final String content;
	private final AttributesImpl attributes = new AttributesImpl();
	private final Map<String, List<Element>> children = new LinkedHashMap<String, List<Element>>();

	Element(org.w3c.dom.Element _node) {
		name = localName(_node);
		StringBuilder text = new StringBuilder();
		for (Node child = _node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof org.w3c.dom.Element) {
				Element element = new Element((org.w3c.dom.Element) child);
				List<Element> list = children.get(element.getName());
				if (list == null)
					children.put(element.getName(), list = new ArrayList<Element>());
				list.add(element);
			} else if ((child.getNodeType() == Node.TEXT_NODE) || (child.getNodeType() == Node.CDATA_SECTION_NODE)) {
				text.append(child.getNodeValue());
			}
		}
		content = text.toString().trim();
		NamedNodeMap map = _node.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node a = map.item(i);
			attributes.addAttribute("", a.getNodeName(), a.getNodeName(), "CDATA", a.getNodeValue());
		}
	}

	Element(Element _other) {
		name = _other.name;
		content = _other.content;
		attributes.setAttributes(_other.attributes);
		children.putAll(_other.children);
	}

	private static String localName(Node _node) {
		String n = _node.getNodeName();
		return n.substring(n.indexOf(':') + 1);
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	/** the first child of that name, or null */
	public Element getElement(String _name) {
		List<Element> list = children.get(_name);
		return ((list == null) || list.isEmpty()) ? null : list.get(0);
	}

	/** the children of that name, never null */
	public List<Element> getElementList(String _name) {
		List<Element> list = children.get(_name);
		return (list == null) ? new ArrayList<Element>() : list;
	}

	public Set<String> getElementKeys() {
		return children.keySet();
	}

	/** the content of the first child of that name, or null */
	String childContent(String _name) {
		Element e = getElement(_name);
		return (e == null) ? null : e.getContent();
	}
}
