/*
 * Holds a two-state device whose value is either an open value or a close value taken from the
 * device data. convertValue maps any input, including lists and presets, onto one of those two
 * objects or to null, comparing as Integer, Double or String when the stored values have those
 * types. setValue stores the result and calls onChanged only when it differs from the stored one.
 * The boolean views treat the open value as true, and the display type picks a button field that
 * shows the open and close names or a plain switcher field.
 */
package basicElement.device;

import basicElement.deviceManager.DeviceManager;
import basicElement.fxElement.deviceField.OnOffDeviceChannelField;
import basicElement.fxElement.deviceField.SwitcherButtonField;
import basicElement.fxElement.deviceField.SwitcherChannelField;
import basicElement.mda.summary.PresetDevice;

import com.inscoper.api.ELogLevel;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.display.SwitcherDisplayType;
import com.inscoper.config.iis.display.data.SwitcherDeviceData;
import com.inscoper.utils.logger.Logger;

import java.util.List;
import java.util.Objects;

/**
 * Device switching between an open value and a close value
 */
public class SwitcherDevice extends SetGetDevice {

	private static final int DATA_SIZE = 1;

	/**
	 * Null until a convertible value is set; afterwards it is the open or close value object, or
	 * the input itself in the equals fallback.
	 */
	private Object value;
	
	private SwitcherDisplayType displayType = SwitcherDisplayType.SWITCHER;
	private String openName = null;
	private String closeName = null;
 
	protected final Object openValue; 
	protected final Object closeValue;

	public SwitcherDevice(Hardware hardware, SwitcherDeviceData deviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager) {
		super(hardware, deviceData, shutterData, eventDispatcher, deviceManager);
		this.displayType = deviceData.getDisplayType();
		this.openName = deviceData.getOpenName();
		this.closeName = deviceData.getCloseName();
		this.openValue = deviceData.getOpenValue();
		this.closeValue = deviceData.getCloseValue();
	}

	@Override
	public void setValue(Object newValue) {
		Logger.log(ELogLevel.LOG_TRACE, "[" + this + "] SwitcherDevice.setValue(" + newValue + ")");
		final Object convertedVal = convertValue(newValue);
		// Inputs that match neither value convert to null and are ignored, so the stored value
		// stays as it was.
		if(	convertedVal != null) {
			boolean changed = !Objects.equals(this.value, convertedVal);
			this.value = convertedVal;
			if(changed) {
				onChanged();
			}
		}
	}
	
	@Override
	public Object convertValue(Object val) {
		if(val == null) {
			return null;
		}
		Object res;
		try {
			// Lists reduce to their first element and presets to this device's entry, recursively,
			// before any comparison.
			if(val instanceof List && !((List<?>)val).isEmpty()) {
				res =  convertValue((((List<?>)val).get(0)));
			} else if(val instanceof PresetDevice) {
				final ChannelElement chanElem = ((PresetDevice)val).get(getIdentifier());
				if(chanElem != null) {
					res = convertValue(chanElem.getValue());
				} else res = null;
			} else if(openValue instanceof Integer && Integer.parseInt(val.toString()) == ((Number) openValue).intValue()) {
				res = openValue;
			} else if(openValue instanceof Double && Double.parseDouble(val.toString()) == ((Number) openValue).doubleValue()) {
				res = openValue;
			} else if(openValue instanceof String && openValue.equals(val.toString())) {
				res = openValue;
			} else if(closeValue instanceof Integer && Integer.parseInt(val.toString()) == ((Number) closeValue).intValue()) {
				res = closeValue;
			} else if(closeValue instanceof Double && Double.parseDouble(val.toString()) == ((Number) closeValue).doubleValue()) {
				res = closeValue;
			} else if(closeValue instanceof String && closeValue.equals(val.toString())) {
				res = closeValue;
			} else if(Objects.equals(openValue, val)
					|| Objects.equals(closeValue, val)
						) {
				res = val;
			} else res = null;
		} catch (NumberFormatException e) {
			// Text that is not a number of the values' type matches neither value.
			res = null;
		}
		return res;
	}

	/**
	 * @return the open value or the close value
	 */
	public Object getValue() {
		return value;
	}

	@Override
	public OnOffDeviceChannelField<?> createDeviceField() {
		switch(this.displayType) {
		// Only the button field receives the open and close names.
		case BUTTON : return new SwitcherButtonField(this, openValue, closeValue, openName, closeName);
		case SWITCHER : 
		default : return new SwitcherChannelField(this, openValue, closeValue);
		}
	}
	
	@Override
	public int getDataSize() {
		return DATA_SIZE;
	}

	/**
	 * @return a boolean representing the shutter value
	 */
	public boolean getBooleanValue() {
		// False while no value has been set, unless the open value is itself null.
		return Objects.equals(openValue, value);
	}
	
	/**
	 * @return a boolean representing the shutter value
	 */
	public boolean convertToBooleanValue(Object value) {
		// Converts first, so "1" counts as open when the open value is the Integer 1; input
		// matching neither value gives null and therefore false when the open value is non-null.
		return Objects.equals(openValue, convertValue(value));
	}

	public Object getOpenValue() {
		return openValue;
	}

	public Object getCloseValue() {
		return closeValue;
	}
}
