// Stand-in for the configuration library's StateDisplayType (field shown for a state device).
package com.inscoper.config.iis.display;

public enum StateDisplayType {
	COMBO_BOX, RADIO_BUTTON, TOGGLE_BUTTON
}
