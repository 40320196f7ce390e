/*
 * Stand-in for the org.jsonx library (the project's renamed copy of the org.json API), which no
 * registry serves; the parsing and the JSON text are handed on to Android's built-in org.json.
 */
package org.jsonx;

public class JSONException extends Exception {
	public JSONException(String _message) {
		super(_message);
	}
}
