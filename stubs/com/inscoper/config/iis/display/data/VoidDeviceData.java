// Stand-in for the configuration library's VoidDeviceData (a void sub-device).
package com.inscoper.config.iis.display.data;

import org.json.JSONObject;

public class VoidDeviceData extends DeviceData {
	public VoidDeviceData() {
	}

	public VoidDeviceData(JSONObject json) {
		super(json);
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
