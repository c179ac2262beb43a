/*
 * Lays the StateDevice's values out as a horizontal row of buttons, reusing
 * StateDeviceToggleField's selection and device syncing.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.StateDevice;

import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class StateDeviceToggleButtonField extends StateDeviceToggleField<ToggleButton> {
	
	public StateDeviceToggleButtonField(StateDevice device) {
		super(device);
	}

	@Override
	protected ToggleButton createToggle(String t) {
		// Built as a RadioButton, which is a ToggleButton subclass, with its radio-button style
		// class swapped for toggle-button so it is styled as a toggle button.
		RadioButton toggleButton = new RadioButton(t);
		toggleButton.getStyleClass().remove("radio-button");
		toggleButton.getStyleClass().add("toggle-button");
		return toggleButton;
	}

	@Override
	protected Pane createRoot() {
		HBox hBox = new HBox();
		hBox.getStyleClass().add("toggleButtonContainer");
		return hBox;
	}
	
}
