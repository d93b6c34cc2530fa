package com.braveto.w22.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe org.json helpers: a null object, a missing key or a value of the wrong kind gives the
 * default instead of an exception.
 */
public class JSONHelper {

	/** The text as a JSONObject, or null when it is null or not a JSON object. */
	public static JSONObject json(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The object nested under key in the text, or null. */
	public static JSONObject json(String text, String key) {
		JSONObject o = json(text);
		return o == null ? null : o.optJSONObject(key);
	}

	public static int getInt(JSONObject o, String key) {
		return getInt(o, key, 0);
	}

	public static int getInt(JSONObject o, String key, int def) {
		return o == null ? def : o.optInt(key, def);
	}

	public static long getLong(JSONObject o, String key) {
		return getLong(o, key, 0L);
	}

	public static long getLong(JSONObject o, String key, long def) {
		return o == null ? def : o.optLong(key, def);
	}

	public static double getDouble(JSONObject o, String key) {
		return o == null ? 0.0 : o.optDouble(key, 0.0);
	}

	/**
	 * The value as text: null when o is null or the key is missing; a JSON null comes back as
	 * "null".
	 */
	public static String getString(JSONObject o, String key) {
		if (o == null || key == null || !o.has(key)) {
			return null;
		}
		return String.valueOf(o.opt(key));
	}
}
