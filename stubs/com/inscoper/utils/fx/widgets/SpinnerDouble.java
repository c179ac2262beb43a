// Stand-in for the maker's utility library (com.inscoper.utils): an editable spinner of doubles.
package com.inscoper.utils.fx.widgets;

import javafx.scene.control.Spinner;

public class SpinnerDouble extends Spinner<Double> {

	public SpinnerDouble(double min, double max, double initialValue) {
		this(min, max, initialValue, 1);
	}

	public SpinnerDouble(double min, double max, double initialValue, double step) {
		super(min, max, initialValue, step);
		setEditable(true);
	}

	public void setValue(double value) {
		getValueFactory().setValue(value);
	}
}
