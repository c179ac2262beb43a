// Stand-in for the configuration library's StageData (a named XY stage and its axes).
package com.inscoper.config.iis.devices;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

public class StageData {
	private final String name;
	private final SubDeviceId xAxisDeviceId;
	private final SubDeviceId yAxisDeviceId;

	public StageData(JSONObject json) {
		name = json.getString("Name");
		xAxisDeviceId = ConfigJsonConverter.getSubDeviceId(json, "XAxisDeviceId");
		yAxisDeviceId = ConfigJsonConverter.getSubDeviceId(json, "YAxisDeviceId");
	}

	public String getName() {
		return name;
	}

	public SubDeviceId getXAxisDeviceId() {
		return xAxisDeviceId;
	}

	public SubDeviceId getYAxisDeviceId() {
		return yAxisDeviceId;
	}
}
