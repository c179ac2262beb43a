// Stand-in for the maker's utility library (com.inscoper.utils): a combo box.
package com.inscoper.utils.fx.widgets;

import javafx.scene.control.ComboBox;

public class InscComboBox<T> extends ComboBox<T> {

	public void setName(String name) {
		setId(name);
	}
}
