// Stand-in for the configuration library's ConfocalNLData (the confocal device whose cameras form a trigger group).
package com.inscoper.config.iis.devices.camera;

import org.json.JSONObject;

public class ConfocalNLData extends CameraTriggerGroup {
	private final String deviceId;

	public ConfocalNLData(JSONObject json) {
		super(json);
		deviceId = json.getString("DeviceId");
	}

	public String getDeviceId() {
		return deviceId;
	}
}
