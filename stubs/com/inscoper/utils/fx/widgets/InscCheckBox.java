// Stand-in for the maker's utility library (com.inscoper.utils): a check box.
package com.inscoper.utils.fx.widgets;

import javafx.scene.control.CheckBox;

public class InscCheckBox extends CheckBox {

	public InscCheckBox(String text) {
		super(text);
	}
}
