/*
 * Concrete number field with no unit converter; it sets the read-only state once the spinner
 * exists, because the base constructors never do.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.NumberDevice;

public class NumberDeviceField extends GenericDeviceNumberField<NumberDevice> {

	public NumberDeviceField(NumberDevice device, double min, double max, double step, String numberFormat) {
		super(device, min, max, step,numberFormat);
		updateReadOnly();
	}
}
