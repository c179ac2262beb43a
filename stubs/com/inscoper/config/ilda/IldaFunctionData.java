// Stand-in for the configuration library's IldaFunctionData (an ILDA scanner function: its sub-device and the tag of each parameter).
package com.inscoper.config.ilda;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

public class IldaFunctionData {
	private final String name;
	private final SubDeviceId id;
	private final Map<String, Integer> paramMap = new HashMap<>();

	/** The id defaults to the ILDA device's sub-device named after the function. */
	public IldaFunctionData(JSONObject json, String ildaDeviceName) {
		name = json.getString("Name");
		id = json.has("Id") ? ConfigJsonConverter.getSubDeviceId(json, "Id") : new SubDeviceId(ildaDeviceName, name);
		JSONObject params = json.optJSONObject("ParamMap", new JSONObject());
		for(String param : params.keySet()) {
			paramMap.put(param, params.getInt(param));
		}
	}

	public String getName() {
		return name;
	}

	public SubDeviceId getId() {
		return id;
	}

	public Map<String, Integer> getParamMap() {
		return paramMap;
	}
}
