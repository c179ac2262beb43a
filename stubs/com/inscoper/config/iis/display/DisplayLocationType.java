// Stand-in for the configuration library's DisplayLocationType (where a device is shown).
package com.inscoper.config.iis.display;

public enum DisplayLocationType {
	CAMERA_PARAM, SETTING, CHANNEL, HIDDEN
}
