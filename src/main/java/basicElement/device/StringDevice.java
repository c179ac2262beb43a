/*
 * Text-valued device: setValue runs input through convertValue, stores and commits it, and runs
 * the value listeners only when the text changed.
 */
package basicElement.device;

import basicElement.deviceManager.DeviceManager;
import basicElement.fxElement.deviceField.DeviceField;
import basicElement.fxElement.deviceField.StringDeviceField;
import basicElement.mda.summary.PresetDevice;

import com.inscoper.config.iis.ChannelElement;
import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.display.data.StringDeviceData;

import java.util.List;
import java.util.Objects;

/**
 * Device whose value is a free text
 */
public class StringDevice extends SetGetDevice {

	private String value;

	public StringDevice(Hardware hardware, StringDeviceData deviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager) {
		super(hardware, deviceData, shutterData, eventDispatcher, deviceManager);
	}

	@Override
	public void setValue(Object newValue) {
		final String valString = convertValue(newValue);
		if (valString != null) {
			boolean changed = !Objects.equals(this.value, valString);
			this.value = valString;
			// Committed on every accepted value, even an unchanged one; a null conversion leaves
			// both the value and the driver untouched.
			commitValueToDriver();
			if (changed) {
				runValueListeners();
			}
		}
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String convertValue(Object val) {
		// A non-empty list stands for its first element, e.g. ["abc", "x"] gives "abc"; the
		// recursion also unwraps nested lists and presets.
		if (val instanceof List<?> list && !list.isEmpty()) {
			return convertValue(list.get(0));
		}
		if (val instanceof PresetDevice) {
			// A preset gives the value it stores under this device's identifier, or null when it
			// holds none.
			final ChannelElement chanElem = ((PresetDevice)val).get(getIdentifier());
			return chanElem != null ? convertValue(chanElem.getValue()) : null;
		}
		return val != null ? val.toString() : null;
	}

	@Override
	public DeviceField<StringDevice> createDeviceField() {
		StringDeviceField field = new StringDeviceField(this);
		field.setValue(value);
		return field;
	}
}
