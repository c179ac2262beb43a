// Stand-in for the configuration library's NumberDeviceDisplayNumberField (number field display).
package com.inscoper.config.iis.display.data.numberdisplay;

import org.json.JSONObject;

public class NumberDeviceDisplayNumberField extends NumberDeviceDisplay {
	private final boolean stepArrowVisible;

	public NumberDeviceDisplayNumberField(JSONObject json) {
		stepArrowVisible = json.optBoolean("StepArrowVisible");
	}

	@Override
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitNumberField(this);
	}

	public boolean isStepArrowVisible() {
		return stepArrowVisible;
	}
}
