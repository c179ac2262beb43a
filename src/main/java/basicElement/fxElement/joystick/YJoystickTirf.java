package basicElement.fxElement.joystick;

import basicElement.roi.PointDouble;

/** Up/down joystick moving the Y of a TIRF calibration point (up is −Y). */
public class YJoystickTirf extends PointJoystickTirf {

	public YJoystickTirf(double step, PointDouble point) {
		super(step, point, false);
	}
}
