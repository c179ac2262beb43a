package basicElement.fxElement.joystick;

import basicElement.unit.UnitConverter;

import javafx.beans.property.ObjectProperty;

import org.kordamp.ikonli.material.Material;

/**
 * Up/down joystick with a step field for a vertical axis (focus): up sends +step, down −step.
 */
public class ZJoystick extends DeviceJoystick {

	public ZJoystick(String name, double initialStep, ObjectProperty<UnitConverter> unit) {
		super(1, initialStep, unit);
		getStyleClass().add("zJoystickPane");
		setCenterLabel(name);
		grid.add(XYJoystick.arrow("zJoystickUp", Material.KEYBOARD_ARROW_UP, () -> update(getStep())), 1, 0);
		grid.add(XYJoystick.arrow("zJoystickDown", Material.KEYBOARD_ARROW_DOWN, () -> update(-getStep())), 1, 2);
	}
}
