/*
 * Shows a device as one push button that writes Boolean.TRUE to the device when pressed. The field
 * holds no value of its own, so getValue returns null and setValue does nothing.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.ButtonDevice;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;

public class ButtonDeviceField extends DeviceField<ButtonDevice> {

	private static final String STYLE_CLASS = "switcher-element";

	private Button btn;

	public ButtonDeviceField(ButtonDevice device,String buttonText) {
		super(device);
		btn = new Button();
		btn.getStyleClass().add("button-secondary");
		btn.setText(buttonText);
		btn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				device.setValue(Boolean.TRUE);
			}
		});
		// Called once btn exists, because updateReadOnly only sets readOnly when getFieldNode
		// returns a non-null node.
		updateReadOnly();
	}

	@Override
	public Void getValue() {
		return null;
	}

	@Override
	public void setValue(Object value) {
	}

	@Override
	protected String getAdditionalStyleClass() {
		return STYLE_CLASS;
	}

	@Override
	public Node getFieldNodeImpl() {
		return btn;
	}
}
