// Stand-in for the RIM reconstruction library's DagParam (the parameters of a reconstruction algorithm).
package com.optice.rimeo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class DagParam {
	protected final Map<String, Object> params = new HashMap<>();

	/** Keeps every key of the JSON object as a parameter. */
	public void fromJson(String json) {
		params.putAll(new JSONObject(json).toMap());
	}
}
