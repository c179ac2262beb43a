// Stand-in for the configuration library's NumberDeviceDisplaySliderVertical (vertical slider display).
package com.inscoper.config.iis.display.data.numberdisplay;

import org.json.JSONObject;

public class NumberDeviceDisplaySliderVertical extends NumberDeviceDisplaySlider {
	public NumberDeviceDisplaySliderVertical(JSONObject json) {
		super(json);
	}

	@Override
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitSliderVertical(this);
	}
}
