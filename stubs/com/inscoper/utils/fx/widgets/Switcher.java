// Stand-in for the maker's utility library (com.inscoper.utils): an on/off switch.
package com.inscoper.utils.fx.widgets;

import org.controlsfx.control.ToggleSwitch;

public class Switcher extends ToggleSwitch {

	public Switcher() {
	}

	public Switcher(boolean selected) {
		setSelected(selected);
	}

	public void setName(String name) {
		setId(name);
	}
}
