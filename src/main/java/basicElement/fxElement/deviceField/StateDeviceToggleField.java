/*
 * Base for fields that show a StateDevice's values as one toggle per value in a shared
 * ToggleGroup, so at most one value is selected. Subclasses supply the toggle type and the
 * container pane. The container is built on the first getFieldNodeImpl call, which also creates
 * the toggles and selects the device's current value. Each toggle's user data holds the raw driver
 * value while its label shows the converted form, so getValue and setValue work in driver values.
 * synchronizeWithDevice links selection and device value in both directions, guarded by the
 * listener-disabled flag.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.DeviceDriverValueConverter;
import basicElement.device.StateDevice;

import com.google.common.base.Objects;

import javafx.beans.InvalidationListener;
import javafx.scene.Node;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;

import utils.Utilities;

public abstract class StateDeviceToggleField<T extends Node & Toggle> extends DeviceField<StateDevice> {

	static final String NO_ELEMENT = "NO";

	private ToggleGroup toggleGroup = new ToggleGroup();
	private Pane node;

	public StateDeviceToggleField(StateDevice device) {
		super(device); 
		// Runs valueListeners on every selection change, whether or not the listener-disabled flag
		// is set.
		toggleGroup.selectedToggleProperty().addListener((obs,ov,nv) -> valueListeners.run());
	}

	/**
	 * Needs node to exist, so it works only after getFieldNodeImpl has built the root; it rebuilds
	 * every toggle from scratch, and the new toggles start unselected.
	 */
	public final void updateItems() {		
		toggleGroup.getToggles().clear();
		node.getChildren().clear();		
		for (String t : device.getValues()) { 
			String displayedName = t;
			DeviceDriverValueConverter converter = device.getConverter();
			if (converter != null) {
				Object local = converter.convertDriverToLocal(t);
				if (local != null)
					displayedName = local.toString();
			}			
			// The label falls back to the raw value when there is no converter or the converter
			// returns null.
			T toggle = createToggle(displayedName);
			toggle.setToggleGroup(toggleGroup);
			toggle.setUserData(t);			
			node.getChildren().add(toggle);			
		}
	}
	
	protected abstract T createToggle(String name);
	protected abstract Pane createRoot();
	
	@Override
	public Object getValue() {
		Toggle selected = toggleGroup.getSelectedToggle();		
		if(selected == null)
			return null;
		return selected.getUserData();
	}

	@Override
	public String toString() {
		Object value = getValue();
		return value == null ? null : value.toString();
	}

	@Override
	public javafx.scene.Node getFieldNodeImpl() {
		if (node == null) {			
			node = createRoot();
			updateItems();
			// The flag stops fieldListener, if it is already attached, from writing the initial
			// selection back to the device.
			setListenerDisabled(true);
			setValue(device.getValue());
			setListenerDisabled(false);
			updateReadOnly();
		}
		return node;
	}

	@Override
	public void setValue(Object value) {
		for (Toggle toggle : toggleGroup.getToggles()) {
			// Uses Guava's null-safe equality, so a value that matches no user data leaves every
			// toggle unselected.
			toggle.setSelected(Objects.equal(value, toggle.getUserData()));
		}
	}

	private Runnable deviceListener;
	private InvalidationListener fieldListener;

	@Override
	public void synchronizeWithDevice() {
		super.synchronizeWithDevice();

		fieldListener = (obs) -> {
			if (!isListenerDisabled()) {
				setListenerDisabled(true);
				try {
					device.setValue(getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
				setListenerDisabled(false);
			}
		};
		// Device-to-field direction; it is skipped while a field change is being written, so the
		// device's notification does not reselect during its own update.
		deviceListener = () -> Utilities.runSafe(() -> {
			if (!isListenerDisabled()) {
				setListenerDisabled(true);
				setValue(device.getValue());
				setListenerDisabled(false);
			}
		});

		toggleGroup.selectedToggleProperty().addListener(fieldListener);
		device.addValueListener(deviceListener);
	}


	@Override
	public void clearSynchronization() {
		super.clearSynchronization();

		if (deviceListener != null)
			device.removeValueListener(deviceListener);
		if (fieldListener != null)
			toggleGroup.selectedToggleProperty().removeListener(fieldListener);
	}
	
	
}
