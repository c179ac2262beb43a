// Stand-in for the configuration library's NumberDeviceDisplayJoystickVertical (vertical joystick display).
package com.inscoper.config.iis.display.data.numberdisplay;

import org.json.JSONObject;

public class NumberDeviceDisplayJoystickVertical extends NumberDeviceDisplayJoystick {
	public NumberDeviceDisplayJoystickVertical(JSONObject json) {
		super(json);
	}

	@Override
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitJoystickVertical(this);
	}
}
