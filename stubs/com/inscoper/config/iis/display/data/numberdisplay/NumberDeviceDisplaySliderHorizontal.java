// Stand-in for the configuration library's NumberDeviceDisplaySliderHorizontal (horizontal slider display).
package com.inscoper.config.iis.display.data.numberdisplay;

import org.json.JSONObject;

public class NumberDeviceDisplaySliderHorizontal extends NumberDeviceDisplaySlider {
	public NumberDeviceDisplaySliderHorizontal(JSONObject json) {
		super(json);
	}

	@Override
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitSliderHorizontal(this);
	}
}
