// Stand-in for the maker's utility library (com.inscoper.utils): an editable spinner of integers.
package com.inscoper.utils.fx.widgets;

import javafx.scene.control.Spinner;

public class SpinnerInteger extends Spinner<Integer> {

	public SpinnerInteger(int min, int max, int initialValue) {
		super(min, max, initialValue);
		setEditable(true);
	}

	public void setValue(int value) {
		getValueFactory().setValue(value);
	}
}
