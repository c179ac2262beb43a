package basicElement.fxElement.joystick;

import basicElement.unit.UnitConverter;

import com.inscoper.utils.fx.widgets.InscButton;

import javafx.beans.property.ObjectProperty;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

/**
 * Four-arrow joystick with a step field: each press sends ±step on X or Y (up is −Y, as in
 * {@link MultiXYJoystick}).
 */
public class XYJoystick extends DeviceJoystick {

	public XYJoystick(double initialStep, ObjectProperty<UnitConverter> unit) {
		super(2, initialStep, unit);
		getStyleClass().add("xyJoystickPane");
		grid.add(arrow("xyJoystickUp", Material.KEYBOARD_ARROW_UP, () -> update(0, -getStep())), 1, 0);
		grid.add(arrow("xyJoystickDown", Material.KEYBOARD_ARROW_DOWN, () -> update(0, getStep())), 1, 2);
		grid.add(arrow("xyJoystickLeft", Material.KEYBOARD_ARROW_LEFT, () -> update(-getStep(), 0)), 0, 1);
		grid.add(arrow("xyJoystickRight", Material.KEYBOARD_ARROW_RIGHT, () -> update(getStep(), 0)), 2, 1);
	}

	/** An arrow button of the joysticks of this package. */
	static InscButton arrow(String name, Material icon, Runnable action) {
		InscButton btn = new InscButton(new FontIcon(icon));
		btn.setName(name);
		btn.setOnAction(event -> action.run());
		return btn;
	}
}
