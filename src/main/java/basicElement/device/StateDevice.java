/*
 * Holds a device whose value is one entry of a list of named states, with an optional metadata map
 * per state kept in a parallel list at the same index. Incoming values are reduced to a string by
 * convertValue, stored, written to the driver, and announced to value listeners only when they
 * differ from the stored one. Edits to the state list notify specification listeners, and
 * updateSpecifications can reload the list from the device manager.
 */
package basicElement.device;

import basicElement.deviceManager.DeviceManager;
import basicElement.fxElement.deviceField.DeviceField;
import basicElement.fxElement.deviceField.StateDeviceComboBoxField;
import basicElement.fxElement.deviceField.StateDeviceRadioButtonField;
import basicElement.fxElement.deviceField.StateDeviceToggleButtonField;
import basicElement.mda.summary.PresetDevice;

import com.inscoper.api.ELogLevel;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.display.StateDisplayType;
import com.inscoper.config.iis.display.data.StateDeviceData;
import com.inscoper.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Device whose value is one of a list of named states
 */
public class StateDevice extends SetGetDevice {
	
	/**
	 * One value is exchanged per setting, as reported by getDataSize.
	 */
	private static final int DATA_SIZE = 1;
	private static final StateDisplayType DEFAULT_DISPLAY_TYPE = StateDisplayType.COMBO_BOX;
	
	protected  List<String> values = new ArrayList<>();
	/**
	 * Parallel to values: entry i describes state i, and states beyond the end of this list have
	 * no metadata.
	 */
	protected List<Map<String,Object>> metadatas = new ArrayList<>();
	private String value;
	
	StateDisplayType displayType;
	
	public StateDevice(Hardware hardware, StateDeviceData deviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager) {
		super(hardware, deviceData, shutterData, eventDispatcher, deviceManager);
		// Replaces the empty list created at the declaration with the state list from the device
		// data.
		this.values = deviceData.getValues();
		this.displayType = deviceData.getDisplayType() == null ? DEFAULT_DISPLAY_TYPE : deviceData.getDisplayType();
		this.metadatas.addAll(deviceData.getMetadatas());
	}
	
	@Override
	public final void setValue(final Object newValue) {
		Logger.log(ELogLevel.LOG_TRACE, "[" + this + "] SET DEVICE VALUE -> " + newValue);
		final String valString = convertValue(newValue);
		// A null input, or a preset with no entry for this device, leaves the stored state and the
		// driver untouched.
		if (valString != null) {
			boolean changed = !Objects.equals(this.value, valString);
			this.value = valString;
			// The driver is written for every accepted value, even an unchanged one; only the
			// listener call depends on the change.
			commitValueToDriver();
			if(changed) {
				this.runValueListeners();
			}
		}
	}
	
	@Override
	public String convertValue(Object val) {
		// A non-empty list is reduced to its first element, and a preset is resolved through its
		// entry for this device's identifier, recursively; for example, a list holding a preset
		// whose entry value is "GFP" gives "GFP".
		if(val instanceof List && !((List<?>)val).isEmpty()) {
			return convertValue((((List<?>)val).get(0)));
		}
		if(val instanceof PresetDevice) {
			final ChannelElement chanElem = ((PresetDevice)val).get(getIdentifier());
			if(chanElem != null) {
				return convertValue(chanElem.getValue());
			}
		} else if(val != null) {
			// Any other object becomes its toString form, with no check that the string names a
			// known state.
			return val.toString();
		}
		return null;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public void addState(final String val) {
		this.values.add(val);
		runSpecificationListeners();
	}
	public void clearValues() {
		this.values.clear();
		runSpecificationListeners();
	}
	public void setValues(List<String> newValues) {
		this.values.clear();
		this.values.addAll(newValues);
		runSpecificationListeners();
	}
	
	@Override
	public DeviceField<StateDevice> createDeviceField() {
		DeviceField<StateDevice> field;
		switch (this.displayType) {
		case RADIO_BUTTON:
			field =  new StateDeviceRadioButtonField(this);break;
		case TOGGLE_BUTTON:
			field =  new StateDeviceToggleButtonField(this);break;
		case COMBO_BOX : 
		default : 
			field =  new StateDeviceComboBoxField(this);break;
		
		}
		// The new field starts by showing the current state, which is null before any setValue.
		field.setValue(this.value);
		return field;
	}

	public List<String> getValues(){
		// Returns a copy, so callers cannot change the states without going through the methods
		// that notify listeners.
		return new ArrayList<>(values);
	}
	
	public Map<String, Object> getMetadata() {
		return getMetadata(getValue());
	}
	
	
	/**
	 * Uses the state's position to pick the metadata at the same position; with states [A, B, C]
	 * and two metadata maps, "B" gives the second map while "C" or an unknown name gives an empty
	 * map.
	 */
	public Map<String, Object> getMetadata(String value) {
		int indexOf = values.indexOf(value);
		if(indexOf >= 0 && indexOf < metadatas.size()) {
			return metadatas.get(indexOf);
		}
		return Collections.emptyMap();
	}
	
	public int getStateNumber() {
		return values.size();
	}

	@Override
	public int getDataSize() {
		return DATA_SIZE;
	}
	
	@Override
	public boolean isValueValid(Object value) {
		// Numbers are read as 1-based state positions, truncated by intValue: with three states, 1
		// to 3 are valid, 0 and 4 are not, and 2.7 counts as 2.
		if(value instanceof Number) {
			final int indexPlus1 = ((Number) value).intValue();
			return indexPlus1 > 0 && indexPlus1 <= values.size();
		}
		return (values.contains(value));
	}

	public void removeState(String state) {
		// The state's metadata goes with it, so later entries stay matched to their states.
		final int index = this.values.indexOf(state);
		if(index >= 0 && index < this.metadatas.size()) {
			this.metadatas.remove(index);
		}
		// Removes only the first occurrence, the same one indexOf found above; an unknown state
		// changes nothing, but listeners still run.
		this.values.remove(state);
		runSpecificationListeners();
	}

	@Override
	public List<Double> getStandardizedValues(List<Object> obj) {
		ArrayList<Double> result = new ArrayList<>();
		// Maps each state to its 0-based position as a Double, unlike the 1-based numbers accepted
		// by isValueValid; with states [Low, High], ["High", "Low"] gives [1.0, 0.0], and any
		// unknown entry makes the whole result null.
		for(Object element : obj) {
			final int index = values.indexOf(element);
			if(index != -1) {
				result.add(Double.valueOf(index));
			} else {
				return null;
			}
		}
		return result;
	}
	
	@Override
	public void updateSpecifications() throws InscoperDeviceException {
		final DeviceManager deviceUpdateManager = getDeviceManager();
		// Without a device manager the current states are kept; with one, the list is replaced by
		// the manager's values while the metadata list stays as it is, and the parent update runs
		// in both cases.
		if(deviceUpdateManager != null) {
			values.clear();
			values.addAll(deviceUpdateManager.getAvailableValues(getIdentifier()));
		}
		super.updateSpecifications();
	}

	@Override
	public DeviceConstraint getConstraint() {
		return new DeviceConstraint(values);
	}

}
