// Stand-in for the configuration library's ShutterData (a sub-device set to its close value outside imaging).
package com.inscoper.config.iis.devices;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

public class ShutterData {
	private final SubDeviceId shutterDeviceId;
	private final boolean updateOnlyWhenImaging;
	private final Object closeValue;

	public ShutterData(JSONObject json) {
		shutterDeviceId = ConfigJsonConverter.getSubDeviceId(json, "ShutterDeviceId");
		updateOnlyWhenImaging = json.optBoolean("UpdateOnlyWhenImaging");
		closeValue = ConfigJsonConverter.getValue(json, "CloseValue");
	}

	public SubDeviceId getShutterDeviceId() {
		return shutterDeviceId;
	}

	public boolean isUpdateOnlyWhenImaging() {
		return updateOnlyWhenImaging;
	}

	public Object getCloseValue() {
		return closeValue;
	}
}
