// Stand-in for the maker's utility library (com.inscoper.utils): a spinner.
package com.inscoper.utils.fx.widgets;

import javafx.scene.control.Spinner;

public class InscSpinner<T> extends Spinner<T> {

	public InscSpinner(double min, double max, double initialValue, double step) {
		super(min, max, initialValue, step);
	}
}
