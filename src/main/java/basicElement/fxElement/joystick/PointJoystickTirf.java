/*
 * Builds a one-axis pair of arrow buttons that nudges one coordinate of a shared PointDouble in
 * place. The arrows call update with -1 or +1. The factor consumer registered in the constructor
 * multiplies factors[0] by the current step and adds the result to X or Y. It then runs every
 * registered button action in the order they were added.
 */
package basicElement.fxElement.joystick;

import basicElement.roi.PointDouble;

import java.util.ArrayList;
import java.util.List;

import javafx.css.PseudoClass;

import org.kordamp.ikonli.material.Material;

/**
 * Two-arrow joystick that moves one coordinate of a calibration point by ±step (up is −Y, as on
 * screen), then runs the button actions. Base of {@link XJoystickTirf} and {@link YJoystickTirf}.
 */
abstract class PointJoystickTirf extends Joystick {
	private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

	private final List<Runnable> btnActions = new ArrayList<>();
	private double step;

	PointJoystickTirf(double step, PointDouble point, boolean xAxis) {
		super(1);
		this.step = step;
		getStyleClass().add("tirfJoystickPane");
		// Reads this.step rather than the constructor argument, so a later setStep changes the
		// move; e.g. step 0.5 with factor -1 moves the coordinate by -0.5.
		setFactorUpdateConsumer(factors -> {
			if (xAxis)
				point.setX(point.getX() + factors[0] * this.step);
			else
				point.setY(point.getY() + factors[0] * this.step);
			// The actions run after the coordinate has changed, so they see the moved point.
			for (Runnable action : btnActions)
				action.run();
		});
		if (xAxis) {
			grid.add(XYJoystick.arrow("xyJoystickLeft", Material.KEYBOARD_ARROW_LEFT, () -> update(-1)), 0, 1);
			grid.add(XYJoystick.arrow("xyJoystickRight", Material.KEYBOARD_ARROW_RIGHT, () -> update(1)), 2, 1);
		} else {
			grid.add(XYJoystick.arrow("xyJoystickUp", Material.KEYBOARD_ARROW_UP, () -> update(-1)), 1, 0);
			grid.add(XYJoystick.arrow("xyJoystickDown", Material.KEYBOARD_ARROW_DOWN, () -> update(1)), 1, 2);
		}
	}

	public void addBtnAction(Runnable action) { btnActions.add(action); }

	/**
	 * Affects only later presses; the point itself is not moved by this call.
	 */
	public void setStep(double step) { this.step = step; }

	public void setName(String name) { setCenterLabel(name); }

	@Override
	public void setSelected(boolean selected) { pseudoClassStateChanged(SELECTED, selected); }
}
