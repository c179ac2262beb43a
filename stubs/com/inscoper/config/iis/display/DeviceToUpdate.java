// Stand-in for the configuration library's DeviceToUpdate (a sub-device re-read every delay ms).
package com.inscoper.config.iis.display;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

public class DeviceToUpdate {
	private final SubDeviceId subDeviceId;
	private final long deviceUpdateDelay;

	public DeviceToUpdate(JSONObject json) {
		subDeviceId = ConfigJsonConverter.getSubDeviceId(json, "SubDeviceId");
		deviceUpdateDelay = json.getLong("DeviceUpdateDelay");
	}

	public SubDeviceId getSubDeviceId() {
		return subDeviceId;
	}

	public long getDeviceUpdateDelay() {
		return deviceUpdateDelay;
	}
}
