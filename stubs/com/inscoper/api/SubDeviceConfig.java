// Stand-in for the controller box's API (a simulated controller): one sub-device of the device file and its value rules.
package com.inscoper.api;

import java.math.BigDecimal;
import java.util.TreeMap;

import org.json.JSONObject;

public class SubDeviceConfig {
	final String id;
	final String type;
	final Double min;
	final Double max;
	final Double step;
	final StringStringMap values = new StringStringMap();
	final Object startValue;
	final boolean readOnly;
	final boolean get;
	final boolean check;

	SubDeviceConfig(JSONObject json) {
		id = json.getString("Id");
		type = json.optString("Type", "String");
		min = json.has("Min") ? json.getDouble("Min") : null;
		max = json.has("Max") ? json.getDouble("Max") : null;
		step = json.has("Step") ? json.getDouble("Step") : null;
		JSONObject map = json.optJSONObject("Values");
		if (map != null) {
			// JSON objects keep no key order: integer keys are sorted as numbers, others as text
			TreeMap<String, String> sorted = new TreeMap<>((a, b) -> a.matches("-?\\d+") && b.matches("-?\\d+")
					? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b));
			for (String key : map.keySet()) {
				sorted.put(key, String.valueOf(map.get(key)));
			}
			values.putAll(sorted);
		}
		Object v = json.opt("Value");
		startValue = hasValue() && v != null ? convert(v instanceof BigDecimal b ? b.doubleValue() : v) : null;
		readOnly = json.optBoolean("ReadOnly", false);
		get = json.optBoolean("Get", hasValue());
		check = json.optBoolean("Check", false);
	}

	public String getId() {
		return id;
	}

	boolean hasValue() {
		return !"Button".equals(type) && !"Void".equals(type);
	}

	/**
	 * Types a value as configured: Number as Double, String as text, List as the type of its start value.
	 */
	Object convert(Object v) {
		if (v == null || !hasValue()) {
			return null;
		}
		switch (type) {
		case "Number":
			return v instanceof Number n ? n.doubleValue() : v instanceof Boolean b ? (b ? 1. : 0.) : Double.parseDouble(v.toString().trim());
		case "String":
			return v.toString();
		default:
			if (startValue instanceof String) {
				return v.toString();
			}
			if (startValue instanceof Number) {
				double d = v instanceof Number n ? n.doubleValue() : Double.parseDouble(v.toString().trim());
				return startValue instanceof Double || d != Math.rint(d) ? (Object) d : (Object) (int) d;
			}
			return v;
		}
	}
}
