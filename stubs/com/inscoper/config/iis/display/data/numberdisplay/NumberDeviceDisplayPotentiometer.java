// Stand-in for the configuration library's NumberDeviceDisplayPotentiometer (rotary display tied to radius and angle devices).
package com.inscoper.config.iis.display.data.numberdisplay;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

public class NumberDeviceDisplayPotentiometer extends NumberDeviceDisplay {
	private final SubDeviceId radiusPercentDeviceId;
	private final SubDeviceId angleLengthDeviceId;

	public NumberDeviceDisplayPotentiometer(JSONObject json) {
		radiusPercentDeviceId = ConfigJsonConverter.getSubDeviceId(json, "RadiusPercentDeviceId");
		angleLengthDeviceId = ConfigJsonConverter.getSubDeviceId(json, "AngleLengthDeviceId");
	}

	@Override
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitPotentiometer(this);
	}

	public SubDeviceId getRadiusPercentDeviceId() {
		return radiusPercentDeviceId;
	}

	public SubDeviceId getAngleLengthDeviceId() {
		return angleLengthDeviceId;
	}
}
