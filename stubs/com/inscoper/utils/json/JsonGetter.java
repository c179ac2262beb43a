// Stand-in for the maker's utility library (com.inscoper.utils): JSON value reading.
package com.inscoper.utils.json;

import org.json.JSONObject;

public class JsonGetter {

	/** The boolean under the key, false when it is missing. */
	public static boolean getBoolean(JSONObject json, String key) {
		return json.optBoolean(key, false);
	}
}
