/*
 * Edits a StringDevice's value in a text field. Keystrokes only run valueListeners; the text is
 * written to the device when the user presses Enter or the field loses focus, and device changes
 * replace the text. The listener-disabled flag keeps a commit and the device notification it
 * triggers from feeding back into each other.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.StringDevice;
import basicElement.project.CurrentProject;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

import utils.Utilities;

public class StringDeviceField extends DeviceField<StringDevice> {

	private final TextField field = new TextField();

	public StringDeviceField(StringDevice device) {
		super(device);
		field.textProperty().addListener(obs -> valueListeners.run());
		// The tooltip is added only when the device has none of its own, and it then tracks the
		// text on each change.
		if(device.getToolTip() == null && field.getText() != null) {
			Tooltip valueTooltip = new Tooltip(field.getText());
			Tooltip.install(getFieldNodeImpl(), valueTooltip);
			valueListeners.add(() -> valueTooltip.setText(field.getText()));
		}
		updateReadOnly();
	}

	@Override
	public Object getValue() {
		return field.getText();
	}

	@Override
	public void setValue(Object value) {
		field.setText(value == null ? null : value.toString());
	}

	@Override
	public javafx.scene.Node getFieldNodeImpl() {
		return field;
	}

	
	private Runnable deviceListener;
	private ChangeListener<? super Boolean> fieldFocusListener;
	
	@Override
	public void synchronizeWithDevice() {

		// Skipped during onFieldChanged, so the device's notification of the committed value does
		// not overwrite the text.
		deviceListener = () -> Utilities.runSafe(() -> {
			if (!isListenerDisabled()) {
				setListenerDisabled(true);
				setValue(device.getValue());
				setListenerDisabled(false);
			}
		});  
		device.addValueListener(deviceListener);
		
		field.setOnAction(e -> {
			System.out.println("ACTION");
			onFieldChanged();
		});
		fieldFocusListener = (obs,ov,nv) -> {
			if(!nv) {
				System.out.println("UNFOCUSED");
				onFieldChanged();
			}
		};
		// Also commit the value when the field loses focus
		field.focusedProperty().addListener(fieldFocusListener);
		
		super.synchronizeWithDevice();
		
	}
	/**
	 * Sets the flag while writing, so deviceListener does not rewrite the text being committed. A
	 * write that throws still clears it.
	 */
	private void onFieldChanged() {
		if (!isListenerDisabled()) {
			setListenerDisabled(true);
			try {
				device.setValue(field.getText());
				// Reached only when setValue returns normally; a failing write leaves the project
				// unmarked, and the exception goes to the calling handler.
				CurrentProject.setModified(true);
			} finally {
				setListenerDisabled(false);
			}
		}
	}
	
	@Override
	protected void clearSynchronization() {
		super.clearSynchronization();
		
		if(deviceListener != null)
			device.removeValueListener(deviceListener);
		
		// Clearing the action handler and the focus listener stops further commits once the field
		// is unsynchronized.
		field.setOnAction(null);
		field.focusedProperty().removeListener(fieldFocusListener);
	}
}
