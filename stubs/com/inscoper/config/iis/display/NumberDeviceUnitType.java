// Stand-in for the configuration library's NumberDeviceUnitType (unit of a number device).
package com.inscoper.config.iis.display;

public enum NumberDeviceUnitType {
	DISTANCE, TIME, NO_UNIT
}
