// Stand-in for the configuration library's NumberDeviceDisplayJoystickTheta (theta joystick display).
package com.inscoper.config.iis.display.data.numberdisplay;

import org.json.JSONObject;

public class NumberDeviceDisplayJoystickTheta extends NumberDeviceDisplayJoystick {
	public NumberDeviceDisplayJoystickTheta(JSONObject json) {
		super(json);
	}

	@Override
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitJoystickTheta(this);
	}
}
