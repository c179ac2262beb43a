package basicElement.fxElement.joystick;

import basicElement.roi.PointDouble;

/** Left/right joystick moving the X of a TIRF calibration point. */
public class XJoystickTirf extends PointJoystickTirf {

	public XJoystickTirf(double step, PointDouble point) {
		super(step, point, true);
	}
}
