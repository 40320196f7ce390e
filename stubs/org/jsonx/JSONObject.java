/*
 * Stand-in for the org.jsonx library (the project's renamed copy of the org.json API), which no
 * registry serves; the parsing and the JSON text are handed on to Android's built-in org.json.
 */
package org.jsonx;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps its pairs in a public map that callers can read and change directly, unlike org.json,
 * where the map is private, and, unlike org.json's JSONObject, is Iterable over its keys. Parsing,
 * the number coercion of the typed getters and the JSON text are all handed to Android's built-in
 * org.json, with its exceptions rethrown as this package's JSONException.
 */
public class JSONObject implements Iterable<String> {

	/** the name/value pairs, in insertion order */
	public final Map<String, Object> map = new LinkedHashMap<>();

	public JSONObject() {
	}

	public JSONObject(String _source) throws JSONException {
		try {
			copy(new org.json.JSONObject(_source));
		} catch (org.json.JSONException x) {
			throw new JSONException(x.getMessage());
		}
	}

	/** a deep copy of _other */
	public JSONObject(JSONObject _other) throws JSONException {
		this(_other.toString());
	}

	JSONObject(org.json.JSONObject _source) throws org.json.JSONException {
		copy(_source);
	}

	private void copy(org.json.JSONObject _source) throws org.json.JSONException {
		Iterator<String> keys = _source.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, wrap(_source.get(key)));
		}
	}

	static Object wrap(Object _value) throws org.json.JSONException {
		if (_value instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) _value);
		if (_value instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) _value);
		return _value;
	}

	static Object unwrap(Object _value) throws org.json.JSONException {
		if (_value instanceof JSONObject)
			return ((JSONObject) _value).toJSON();
		if (_value instanceof JSONArray)
			return ((JSONArray) _value).toJSON();
		return _value;
	}

	org.json.JSONObject toJSON() throws org.json.JSONException {
		org.json.JSONObject json = new org.json.JSONObject();
		for (Map.Entry<String, Object> e : map.entrySet())
			json.put(e.getKey(), unwrap(e.getValue()));
		return json;
	}

	/** the value of _key as Android's org.json reads it */
	private org.json.JSONObject probe(String _key) throws JSONException {
		try {
			return new org.json.JSONObject().put(_key, unwrap(get(_key)));
		} catch (org.json.JSONException x) {
			throw new JSONException(x.getMessage());
		}
	}

	public boolean has(String _key) {
		return map.containsKey(_key);
	}

	public Object get(String _key) throws JSONException {
		Object value = map.get(_key);
		if (value == null)
			throw new JSONException("No value for " + _key);
		return value;
	}

	/** a JSON null is no string */
	public String getString(String _key) throws JSONException {
		Object value = get(_key);
		if (value == org.json.JSONObject.NULL)
			throw new JSONException(_key + " is null");
		return String.valueOf(value);
	}

	public int getInt(String _key) throws JSONException {
		try {
			return probe(_key).getInt(_key);
		} catch (org.json.JSONException x) {
			throw new JSONException(x.getMessage());
		}
	}

	public long getLong(String _key) throws JSONException {
		try {
			return probe(_key).getLong(_key);
		} catch (org.json.JSONException x) {
			throw new JSONException(x.getMessage());
		}
	}

	public double getDouble(String _key) throws JSONException {
		try {
			return probe(_key).getDouble(_key);
		} catch (org.json.JSONException x) {
			throw new JSONException(x.getMessage());
		}
	}

	public boolean getBoolean(String _key) throws JSONException {
		try {
			return probe(_key).getBoolean(_key);
		} catch (org.json.JSONException x) {
			throw new JSONException(x.getMessage());
		}
	}

	public JSONObject getJSONObject(String _key) throws JSONException {
		Object value = get(_key);
		if (value instanceof JSONObject)
			return (JSONObject) value;
		throw new JSONException(_key + " is not a JSONObject");
	}

	public JSONArray getJSONArray(String _key) throws JSONException {
		Object value = get(_key);
		if (value instanceof JSONArray)
			return (JSONArray) value;
		throw new JSONException(_key + " is not a JSONArray");
	}

	public JSONObject optJSONObject(String _key) {
		Object value = map.get(_key);
		return (value instanceof JSONObject) ? (JSONObject) value : null;
	}

	/** a null value removes _key */
	public JSONObject put(String _key, Object _value) throws JSONException {
		if (_key == null)
			throw new JSONException("Null key");
		if (_value == null)
			map.remove(_key);
		else
			map.put(_key, _value);
		return this;
	}

	public JSONObject put(String _key, boolean _value) throws JSONException {
		return put(_key, (Object) _value);
	}

	public JSONObject put(String _key, int _value) throws JSONException {
		return put(_key, (Object) _value);
	}

	public JSONObject put(String _key, long _value) throws JSONException {
		return put(_key, (Object) _value);
	}

	public JSONObject put(String _key, double _value) throws JSONException {
		return put(_key, (Object) _value);
	}

	/** copies every pair of _other into this one */
	public JSONObject putAll(JSONObject _other) {
		map.putAll(_other.map);
		return this;
	}

	public Object remove(String _key) {
		return map.remove(_key);
	}

	public int length() {
		return map.size();
	}

	public Iterator<String> keys() {
		return map.keySet().iterator();
	}

	@Override
	public Iterator<String> iterator() {
		return keys();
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
