/*
 * Joystick consumer for a single NumberDevice: the summed step of the pending presses is added to
 * the device's current value, which the base class then writes and commits.
 */
package basicElement.fxElement.joystick;

import basicElement.device.NumberDevice;

import java.util.Collections;
import java.util.List;

public class JoystickNumberDeviceConsumer extends JoystickDeviceConsumer<NumberDevice> {

	public JoystickNumberDeviceConsumer(NumberDevice device) {
		super(Collections.singletonList(device));
	}

	@Override
	protected List<Object> getNextValues(double[] steps) {
		Double value = devices.get(0).getValue() ;
		return Collections.singletonList(value + steps[0]);
	}

}
