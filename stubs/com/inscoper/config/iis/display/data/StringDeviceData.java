// Stand-in for the configuration library's StringDeviceData (a string sub-device).
package com.inscoper.config.iis.display.data;

import org.json.JSONObject;

public class StringDeviceData extends DeviceData {
	public StringDeviceData() {
	}

	public StringDeviceData(JSONObject json) {
		super(json);
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
