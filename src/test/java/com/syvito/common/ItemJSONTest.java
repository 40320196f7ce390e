/*
 * Checks ItemJSON's dotted-path readers on one nested sample: missing keys, nulls, wrong types and
 * arrays in the middle of a path give the default, and numbers and booleans held as strings are
 * converted; setters, localization and the map conversion are checked on top of it.
 */
package com.syvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItemJSONTest {

	/**
	 * The int and boolean values are stored as strings, and "n" is JSON null.
	 */
	private static final String TEXT = "{\"title\":\"Harbour\",\"n\":null,\"a\":{\"b\":{\"c\":\"deep\",\"i\":\"42\",\"f\":0.5,\"t\":\"true\"},\"list\":[1,{\"x\":2}]}}";

	@Test
	public void dottedPathsWalkNestedObjectsAndFallBack() throws Exception {
		JSONObject d = new JSONObject(TEXT);
		assertEquals("deep", ItemJSON.getString(d, "a.b.c", "none"));
		assertEquals("none", ItemJSON.getString(d, "a.x.c", "none"));
		assertEquals("none", ItemJSON.getString(d, "a.list.c", "none"));
		assertEquals("none", ItemJSON.getString(d, "n", "none"));
		assertEquals(42, ItemJSON.getInt(d, "a.b.i", 0));
		// A non-numeric string gives the default, not zero.
		assertEquals(7, ItemJSON.getInt(d, "a.b.c", 7));
		// The number 0.5 reads as true.
		assertTrue(ItemJSON.getBoolean(d, "a.b.f", false));
		assertTrue(ItemJSON.getBoolean(d, "a.b.t", false));
		assertEquals(2, ItemJSON.navigateToArray(d, "a.list").length());
		assertNull(ItemJSON.navigateToArray(d, "a.b.c"));
	}

	@Test
	public void settersAndCopiesKeepTheJSONText() throws Exception {
		JSONObject d = new JSONObject(TEXT);
		// The assertions expect a change to the copy to leave the original's nested value as it
		// was.
		JSONObject copy = new JSONObject(d);
		ItemJSON.setString(ItemJSON.navigateTo(copy, "a.b.c"), "c", "changed");
		assertEquals("deep", ItemJSON.getString(d, "a.b.c", null));
		assertEquals("changed", ItemJSON.getString(new JSONObject(copy.toString()), "a.b.c", null));

		JSONObject fr = new JSONObject("{\"title\":\"Port\"}");
		d.put("translations_fr", fr);
		// The translations_fr object's title replaces the item's title.
		ItemJSON.localizeJSONObject(d, "fr");
		assertEquals("Port", new ItemJSON(d).getTitle());

		Map<String, Object> map = ItemJSON.getMap(d);
		// Nested objects become Maps and arrays become Lists.
		assertEquals(2, ((List<?>) ((Map<?, ?>) map.get("a")).get("list")).size());
	}
}
