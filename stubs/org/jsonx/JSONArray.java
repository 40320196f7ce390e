/*
 * Stand-in for the org.jsonx library (the project's renamed copy of the org.json API), which no
 * registry serves; the parsing and the JSON text are handed on to Android's built-in org.json.
 */
package org.jsonx;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its elements in its own list, turning nested Android org.json objects and arrays into this
 * package's types as it parses. The JSON text and the number coercion of getInt and getDouble are
 * handed to Android's built-in org.json.
 */
public class JSONArray {

	private final List<Object> values = new ArrayList<>();

	public JSONArray() {
	}

	public JSONArray(String _source) throws JSONException {
		try {
			copy(new org.json.JSONArray(_source));
		} catch (org.json.JSONException x) {
			throw new JSONException(x.getMessage());
		}
	}

	JSONArray(org.json.JSONArray _source) throws org.json.JSONException {
		copy(_source);
	}

	private void copy(org.json.JSONArray _source) throws org.json.JSONException {
		for (int i = 0; i < _source.length(); i++)
			values.add(JSONObject.wrap(_source.get(i)));
	}

	org.json.JSONArray toJSON() throws org.json.JSONException {
		org.json.JSONArray json = new org.json.JSONArray();
		for (Object value : values)
			json.put(JSONObject.unwrap(value));
		return json;
	}

	/** element _index as Android's org.json reads it */
	private org.json.JSONArray probe(int _index) throws JSONException {
		return new org.json.JSONArray().put(get(_index));
	}

	public int length() {
		return values.size();
	}

	public Object get(int _index) throws JSONException {
		if ((_index < 0) || (_index >= values.size()))
			throw new JSONException("Index " + _index + " out of range [0.." + values.size() + ")");
		return values.get(_index);
	}

	public String getString(int _index) throws JSONException {
		return String.valueOf(get(_index));
	}

	public int getInt(int _index) throws JSONException {
		try {
			return probe(_index).getInt(0);
		} catch (org.json.JSONException x) {
			throw new JSONException(x.getMessage());
		}
	}

	public double getDouble(int _index) throws JSONException {
		try {
			return probe(_index).getDouble(0);
		} catch (org.json.JSONException x) {
			throw new JSONException(x.getMessage());
		}
	}

	public JSONObject getJSONObject(int _index) throws JSONException {
		Object value = get(_index);
		if (value instanceof JSONObject)
			return (JSONObject) value;
		throw new JSONException("Value at " + _index + " is not a JSONObject");
	}

	public JSONObject optJSONObject(int _index) {
		Object value = ((_index >= 0) && (_index < values.size())) ? values.get(_index) : null;
		return (value instanceof JSONObject) ? (JSONObject) value : null;
	}

	public JSONArray put(Object _value) {
		values.add(_value);
		return this;
	}

	/** the JSON text */
	@Override
	public String toString() {
		try {
			return toJSON().toString();
		} catch (org.json.JSONException x) {
			return null;
		}
	}
}
