/*
 * Lays the StateDevice's values out as radio buttons stacked in a VBox with the
 * radioButtonContainer style class, reusing the selection and device syncing of
 * StateDeviceToggleField.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.StateDevice;

import javafx.scene.control.RadioButton;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class StateDeviceRadioButtonField extends StateDeviceToggleField<RadioButton> {
	
	public StateDeviceRadioButtonField(StateDevice device) {
		super(device);
	}

	@Override
	protected RadioButton createToggle(String t) {
		return new RadioButton(t);
	}

	@Override
	protected Pane createRoot() {
		VBox node = new VBox();
		node.getStyleClass().add("radioButtonContainer");
		return node;
	}
	
}
