// Stand-in for the configuration library's SwitcherDisplayType (field shown for a switcher device).
package com.inscoper.config.iis.display;

public enum SwitcherDisplayType {
	SWITCHER, BUTTON
}
