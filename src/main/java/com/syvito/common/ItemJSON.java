/*
 * Wraps a JSONObject as an AbstractItem and reads values by dotted key paths such as "a.b.c",
 * where every segment before the last names a nested object. The static helpers do the work:
 * navigateTo walks down to the parent object, tailKey picks the final key, and each typed getter
 * returns the caller's default when a link is missing, the key is absent or the lookup throws
 * JSONException. Instance methods pass the wrapped object d to those helpers. getMap turns the
 * tree into nested HashMaps and ArrayLists. The two bitmap fields are only stored and handed back
 * to callers.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ItemJSON implements AbstractItem {
    public static final String KEY_CHECKSUM = "checksum";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_GROUP = "group";
    public static final String KEY_GUID = "guid";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_TITLE = "title";

    /**
     * Kept as an untyped Object; this class only stores it in setIconBitmap and returns it from
     * getIconBitmap.
     */
    Object iconBitmap;
    /**
     * Backing object for every instance getter and setter. The constructors never leave it null,
     * but setD accepts null. After that, getters return their defaults, setters do nothing and
     * getMap returns null.
     */
    JSONObject d;
    Object imageBitmap;

    public ItemJSON() {
        d = new JSONObject();
    }

    /**
     * A null argument is replaced by an empty object, so instance reads start out returning their
     * defaults rather than failing.
     */
    public ItemJSON(JSONObject _d) {
        this.d = (_d == null)
            ? new JSONObject()
            : _d;
    }

    public void setD(JSONObject _d) {
        this.d = _d;
    }

    public JSONObject getD() {
        return d;
    }

    public String getGUID() {
        // A missing guid yields an empty string, never null, which toString relies on for its
        // output.
        return getString(KEY_GUID, "");
    }

    public String getString(String key, String otherwise) {
        return getString(d, key, otherwise);
    }

    public void setString(String key, String value) {
        setString(d, key, value);
    }

    public void setInt(String key, int value) {
        setInt(d, key, value);
    }

    public int getInt(String key, int otherwise) {
        return getInt(d, key, otherwise);
    }

    public boolean getBoolean(String key, boolean otherwise) {
        return getBoolean(d, key, otherwise);
    }

    public JSONArray getJSONArray(String key) {
        return getJSONArray(d, key);
    }

    public JSONObject getJSONObject(String key) {
        return getJSONObject(d, key);
    }

    // PUBLIC STATIC METHODS

    // return the last part of a key, e.g. a.b.c -> c
    public static String tailKey(String key) {
        // extract last key
        int dotx = key.lastIndexOf('.');
        // Trailing-dot and dotless cases: "a." gives "" and "title" is returned unchanged.
        return (dotx != -1)
            ? key.substring(dotx + 1)
            : key;
    }

    // Navigates to a key except the tail key. Returns null if chain is broken.
    public static JSONObject navigateTo(JSONObject d, String key) {
        // Splits at the first dot and recurses on the rest. For "a.b.c" it fetches d.a, then a.b,
        // and stops at "c" with no dot, returning the object that holds c. A key without a dot
        // returns d itself. Any missing link yields null, which the next level passes straight
        // through.
        if (d != null) {
            // if there is at least one dot, then we have to chase the object structure
            int dotx = key.indexOf('.');
            if (dotx != -1) {
                String head_key = key.substring(0, dotx);
                String tail_key = key.substring(dotx + 1);
                JSONObject head = getJSONObject(d, head_key);
                d = navigateTo(head, tail_key);
            } // else this is the end of the line because there is no dot
        }

        return d;
    }

    public JSONArray navigateToArray(String key) {
        return navigateToArray(d, key);
    }

    /**
     * Follows the same dotted walk as navigateTo but fetches an array at the tail. "a.list"
     * returns the array stored under list inside d.a, or null if either step is missing.
     */
    public static JSONArray navigateToArray(JSONObject d, String key) {
        JSONArray array;

        if (d == null)
            array = null;
        else {
            // if there is at least one dot, then we have to chase the object structure
            int dotx = key.indexOf('.');
            if (dotx == -1)
                // if there is no dot, then this is the end of the line
                array = getJSONArray(d, key);
            else {
                String head_key = key.substring(0, dotx);
                String tail_key = key.substring(dotx + 1);
                JSONObject head = getJSONObject(d, head_key);
                array = navigateToArray(head, tail_key);
            }
        }

        return array;
    }

    /**
     * Goes through navigateTo and tailKey, so "address.city" reads city inside the address object.
     * A null value or a JSONException keeps the default.
     */
    public static String getString(JSONObject d, String key, String otherwise) {
        JSONObject object = navigateTo(d, key);
        String s = tailKey(key);

        if (object != null)
            try {
                String value = object.getString(s);
                otherwise = (value == null) ? otherwise : value;
            } catch (JSONException e) {
            }

        return otherwise;
    }

    /**
     * Uses the key literally without dot navigation, so "a.b" is one key. Unlike getString, d is
     * dereferenced without a null check, so callers must pass a non-null object.
     */
    public static String getStringForKey(JSONObject d, String key, String otherwise) {
        String string;
        try {
            string = d.getString(key);
            if (string == null) {
                string = otherwise;
            }
        } catch (JSONException e) {
            string = otherwise;
        }
        return string;
    }

    /**
     * Array counterpart of getString: a null array, a null element or a JSONException for the
     * index all return the default.
     */
    public static String getString(JSONArray vs, int index, String otherwise) {
        if (vs != null)
            try {
                String value = vs.getString(index);
                otherwise = (value == null) ? otherwise : value;
            } catch (JSONException e) {
            }

        return otherwise;
    }

    /**
     * A null array or a failing lookup, such as an index out of range, leaves the default in
     * place.
     */
    public static int getInt(JSONArray vs, int index, int otherwise) {
        if (vs != null)
            try {
                otherwise = vs.getInt(index);
            } catch (JSONException e) {
            }

        return otherwise;
    }

    public static double getDouble(JSONArray vs, int index, double otherwise) {
        if (vs != null)
            try {
                otherwise = vs.getDouble(index);
            } catch (JSONException e) {
            }

        return otherwise;
    }

    /**
     * Stores under the key exactly as given, with no dot navigation. setString(d, "a.b", v)
     * therefore creates a top-level key "a.b", which getString(d, "a.b", ...) will not find
     * because it looks for b inside an object a. A null d is ignored silently.
     */
    public static void setString(JSONObject d, String key, String value) {
        if (d != null)
            try {
                d.put(key, value);
            } catch (JSONException e) {
                System.err.print("ItemJSON.setString: unexpected JSONException putting key=" + key);
            }
    }

    public static void setInt(JSONObject d, String key, int _value) {
        if (d != null)
            try {
                d.put(key, _value);
            } catch (JSONException e) {
                System.err.print("ItemJSON.setInt: unexpected JSONException putting key=" + key);
            }
    }

    public static void setLong(JSONObject d, String key, long _value) {
        if (d != null)
            try {
                d.put(key, _value);
            } catch (JSONException e) {
                System.err.print("ItemJSON.setInt: unexpected JSONException putting key=" + key);
            }
    }

    /**
     * The has check means an absent key returns the default without raising. A JSONException from
     * getInt on a present key also keeps the default.
     */
    public static int getInt(JSONObject d, String key, int otherwise) {
        JSONObject object = navigateTo(d, key);
        String s = tailKey(key);

        if (object != null)
            try {
                if (object.has(s)) {
                    otherwise = object.getInt(s);
                }
            } catch (JSONException e) {
            }

        return otherwise;
    }

    public static long getLong(JSONObject d, String key, long otherwise) {
        JSONObject object = navigateTo(d, key);
        String s = tailKey(key);

        if (object != null)
            try {
                if (object.has(s)) {
                    otherwise = object.getLong(s);
                }
            } catch (JSONException e) {
            }

        return otherwise;
    }

    public static double getDouble(JSONObject d, String key, double otherwise) {
        JSONObject object = navigateTo(d, key);
        String s = tailKey(key);

        if (object != null)
            try {
                if (object.has(s)) {
                    otherwise = object.getDouble(s);
                }
            } catch (JSONException e) {
            }

        return otherwise;
    }

    /**
     * Returns a boolean value. The value may be a number where 0 is false and
     * any other value is true. The value may be a string, "false" for false,
     * "true" for true.
     */
    public static boolean getBoolean(JSONObject d, String key, boolean otherwise) {
        JSONObject object = navigateTo(d, key);
        String s = tailKey(key);

        if (object != null)
            try {
                if (object.has(s)) {
                    // A number counts as true unless it is 0, so 0.5 gives true. Strings other than
                    // "true" and "false" leave the default.
                    Object v = object.get(s);
                    if (v instanceof Boolean)
                        otherwise = (Boolean)v;
                    else if (v instanceof Number) {
                        otherwise = ((Number)v).doubleValue() != 0;
                    } else if (StringHelper.isSame(v.toString(), "false")) {
                        otherwise = false;
                    } else if (StringHelper.isSame(v.toString(), "true")) {
                        otherwise = true;
                    }
                }
            } catch (JSONException x) {
                // Unlike the other getters, this one reports the exception on standard error
                // before returning the default.
                System.err.println("JSON EXCEPTION: " + x);
            }

        return otherwise;
    }

    public static JSONObject getJSONObject(JSONObject d, String key) {
        // Returns null, not an empty object, when the path or the value is missing.
        return getJSONObject(d, key, null);
    }

    public static JSONObject getJSONObject(JSONObject d, String key, JSONObject otherwise) {
        JSONObject object = navigateTo(d, key);
        String s = tailKey(key);

        if (object != null) {
            // Any null result from optJSONObject, whether from a missing key or a value that is
            // not an object, leaves otherwise unchanged.
            JSONObject o = object.optJSONObject(s);
            if (o != null) {
                otherwise = o;
            }
        }

        return otherwise;
    }

    public static JSONObject getJSONObject(JSONArray vs, int index, JSONObject otherwise) {
        if (vs != null) {
            JSONObject value = vs.optJSONObject(index);
            otherwise = (value == null)
                ? otherwise
                : value;
        }

        return otherwise;
    }

    /**
     * Lets callers write a for-each loop over an array's elements. A null array gives an iterator
     * that has nothing to return. remove is a no-op.
     */
    public static Iterable<JSONObject> iterateJSONObject(final JSONArray vs) {
        return new Iterable<JSONObject>() {

            @Override
            public Iterator<JSONObject> iterator() {
                return new Iterator<JSONObject>() {
                    int position = 0;

                    @Override
                    public boolean hasNext() {
                        return (vs != null) && (position < vs.length());
                    }

                    @Override
                    public JSONObject next() {
                        // Post-increment reads the current index and then advances. An element
                        // that is not an object comes back as a new empty JSONObject, so loops
                        // never see null.
                        return getJSONObject(vs, position++, new JSONObject());
                    }

                    @Override
                    public void remove() {
                        // Unsupported
                    }
                };
            }

        };
    }

    /**
     * Returns null when the path breaks, the key is missing or the lookup throws, so callers must
     * check the result.
     */
    public static JSONArray getJSONArray(JSONObject d, String key) {
        JSONArray array = null;
        JSONObject object = navigateTo(d, key);
        String s = tailKey(key);

        if (object != null)
            try {
                array = object.getJSONArray(s);
            } catch (JSONException e) {
            }

        return array;
    }

    /**
     * Localizes a JSONObject by extracting key "translations_<locale>",
     * dereferencing it to a sub-JSONObject and updating d with the values in the
     * sub-JSONObject. The net effect is the JSONObject's values are localized.
     *
     * @param d JSONObject to localize
     * @param locale The locale string.
     */
    public static void localizeJSONObject(JSONObject d, String locale) {
        // Example: with d = {"title":"Hi","translations_fr":{"title":"Salut"}} and locale "fr",
        // d's title becomes "Salut". The lookup goes through dotted navigation, so a locale
        // containing a dot would be split into a nested path.
        if ((d != null) && (!StringHelper.isEmpty(locale))) {
            JSONObject td = getJSONObject(d, "translations_" + locale);
            if (td != null)
                d.putAll(td);
        }
    }

    /**
     * Returns null only when d is null. Otherwise it builds a new map tree, so changing the map
     * does not change d.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = null;

        try {
            map = _convertObject(d);
        } catch (JSONException e) {
            // Huh? d being an instance of JSONObject should prevent this exception.
        }

        return map;
    }

    public static Map<String, Object> getMap(JSONObject _d) {
        Map<String, Object> map = null;

        try {
            map = _convertObject(_d);
        } catch (JSONException e) {
            // Huh? d being an instance of JSONObject should prevent this exception.
        }

        return map;
    }

    /**
     * Walks the object's keys and recurses into nested objects and arrays. For
     * {"a":{"b":[1,{"c":2}]}} it yields a map whose a entry is a map holding a list [1, map{c=2}].
     * Other values are stored exactly as get returns them.
     */
    private static Map<String, Object> _convertObject(JSONObject _d) throws JSONException {
        Map<String, Object> map = null;

        if (_d != null) {
            map = new HashMap<>();
            for (String key: _d) {
                Object value = _d.get(key);

                if (value instanceof JSONObject)
                    map.put(key, _convertObject((JSONObject) value));
                else if (value instanceof JSONArray)
                    map.put(key, _convertArray((JSONArray) value));
                else
                    map.put(key, value);
            }
        }

        return map;
    }

    private static List<Object> _convertArray(JSONArray _vs) throws JSONException {
        List<Object> list = null;

        if (_vs != null) {
            // Presizes the list to the array length because every index is added in order.
            list = new ArrayList<>(_vs.length());
            for (int li = 0; li < _vs.length(); li++) {
                Object value = _vs.get(li);

                if (value instanceof JSONObject)
                    list.add(_convertObject((JSONObject) value));
                else if (value instanceof JSONArray)
                    list.add(_convertArray((JSONArray) value));
                else
                    list.add(value);
            }
        }

        return list;
    }


    // INTERFACE IMPLEMENTATIONS

    public String getTitle() {
        return getString(KEY_TITLE, "");
    }

    public String getSummary() {
        return getString(KEY_SUMMARY, "");
    }

    public String getContent() {
        return getString(KEY_CONTENT, "");
    }

    public LL getLL() {
        // JSON-backed items carry no coordinates here, so callers of getLL must handle null.
        return null;
    }

    public String getDistanceToUserAsString() {
        return null;
    }

    public String getOtherString(String key) {
        // Accepts dotted keys and returns an empty string rather than null when nothing is found.
        return getString(key, "");
    }

    public Object getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Object _imageBitmap) {
        this.imageBitmap = _imageBitmap;
    }

    public Object getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Object _iconBitmap) {
        this.iconBitmap = _iconBitmap;
    }

    public String toString() {
        // Uses the runtime class name, so a subclass prints its own name, for example
        // "ItemJSON(guid=[];title=[Hi])" for an item with no guid.
        return getClass().getSimpleName()+"(guid=["+getGUID()+"];title=["+getTitle()+"])";
    }

} // class
