// Stand-in for the configuration library's NumberDeviceDisplayJoystick (a number device driven by a named joystick).
package com.inscoper.config.iis.display.data.numberdisplay;

import org.json.JSONObject;

public abstract class NumberDeviceDisplayJoystick extends NumberDeviceDisplay {
	private final String joystickName;

	protected NumberDeviceDisplayJoystick(JSONObject json) {
		joystickName = json.getString("JoystickName");
	}

	public String getJoystickName() {
		return joystickName;
	}
}
