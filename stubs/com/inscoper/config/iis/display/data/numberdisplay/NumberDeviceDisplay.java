// Stand-in for the configuration library's NumberDeviceDisplay (how a number device is shown; this base is the plain field).
package com.inscoper.config.iis.display.data.numberdisplay;

public class NumberDeviceDisplay {
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitDefault();
	}
}
