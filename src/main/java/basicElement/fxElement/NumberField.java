package basicElement.fxElement;

import basicElement.unit.UnitConverter;

import javafx.beans.property.ObjectProperty;

/**
 * Positive number entry (a joystick step) kept in firmware units and shown in the given unit; a
 * null unit shows the value as it is.
 */
public class NumberField extends SpinnerDoubleConverter {

	public NumberField(double initialValue, ObjectProperty<UnitConverter> unit) {
		super(0, Double.MAX_VALUE, initialValue, 1, "0.#########", unit);
	}
}
