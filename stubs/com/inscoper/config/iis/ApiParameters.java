// Stand-in for the configuration library's API parameters (the configured display settings of the controller's sub-devices).
package com.inscoper.config.iis;

import java.util.List;

import org.json.JSONObject;

import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.display.data.DeviceData;
import com.inscoper.utils.json.JsonConvertible;

public class ApiParameters {
	private final List<DeviceData> defaultDeviceParameters;

	public ApiParameters(JSONObject json) {
		defaultDeviceParameters = JsonConvertible.getList(json.optJSONArray("DefaultDeviceParameters"), ConfigJsonConverter::createDeviceData);
	}

	public List<DeviceData> getDefaultDeviceParameters() {
		return defaultDeviceParameters;
	}
}
