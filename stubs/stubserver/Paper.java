/*
 * Stand-in for a newspaper's servers, part of StubServer: a host whose folder holds stories.json
 * answers its Atom feeds from those stories, and one whose folder holds subscribers.json answers
 * the login check against them.
 */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

class Paper {

	static JSONArray load(File _file) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(_file.toPath()), StandardCharsets.UTF_8));
	}

	static String xml(String _text) {
		return _text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * The paper's feed: the breaking stories in full, one story in full (story=<id>), or the other
	 * stories with their first paragraph as the summary; each with its section as the category
	 * and a link to its full feed. A subscriber-only story carries rights 1.
	 */
	static String feed(File _stories, String _feedURL, boolean _breaking, String _story) throws Exception {
		StringBuilder atom = new StringBuilder("<?xml version='1.0' encoding='utf-8'?>\n<feed xmlns='http://www.w3.org/2005/Atom'>\n");
		JSONArray stories = load(_stories);
		String text = ((_story != null) || _breaking) ? "content" : "summary";
		for (int i = 0; i < stories.length(); i++) {
			JSONObject story = stories.getJSONObject(i);
			String id = story.getString("id");
			if ((_story != null) ? !_story.equals(id) : (_breaking != story.optBoolean("breaking")))
				continue;
			JSONArray paragraphs = story.getJSONArray("paragraphs");
			StringBuilder html = new StringBuilder();
			for (int p = 0; p < (text.equals("content") ? paragraphs.length() : 1); p++)
				html.append("<p>").append(paragraphs.getString(p)).append("</p>");
			atom.append("<entry>\n<id>").append(xml(_feedURL + "#" + id)).append("</id>\n<title>").append(xml(story.getString("title")))
				.append("</title>\n<updated>").append(story.getString("updated")).append("</updated>\n");
			JSONArray authors = story.getJSONArray("authors");
			for (int a = 0; a < authors.length(); a++)
				atom.append("<author>").append(xml(authors.getString(a))).append("</author>\n");
			atom.append("<category term='section-").append(story.getInt("section_order")).append("' label='").append(xml(story.getString("section"))).append("'/>\n");
			if (story.optBoolean("subscribers_only"))
				atom.append("<rights>1</rights>\n");
			atom.append("<link rel='alternate' href='").append(xml(story.getString("url"))).append("'/>\n");
			atom.append("<link rel='content' href='").append(xml(_feedURL + "?story=" + id)).append("'/>\n");
			atom.append("<" + text + " type='html'>").append(xml(html.toString())).append("</" + text + ">\n</entry>\n");
		}
		return atom.append("</feed>\n").toString();
	}

	/** 1 for an active subscriber whose password's md5 is pw, 0 for an inactive one, else -1 */
	static String auth(File _subscribers, String _user, String _md5) throws Exception {
		JSONArray subscribers = load(_subscribers);
		for (int i = 0; i < subscribers.length(); i++) {
			JSONObject subscriber = subscribers.getJSONObject(i);
			if (subscriber.getString("user").equals(_user) && StubServer.md5(subscriber.getString("password").getBytes(StandardCharsets.UTF_8)).equals(_md5))
				return subscriber.getBoolean("active") ? "1" : "0";
		}
		return "-1";
	}
}
