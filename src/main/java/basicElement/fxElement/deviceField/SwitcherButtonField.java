/*
 * Shows a SwitcherDevice as a button that flips a boolean property on each click, labelled
 * openName when the property is true and closeName when it is false. The property is passed to
 * OnOffDeviceChannelField through booleanValueProperty, and each change runs valueListeners.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.SwitcherDevice;

import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;

public class SwitcherButtonField extends OnOffDeviceChannelField<SwitcherDevice> {
		
	private static final String STYLE_CLASS = "switcher-element";
	
	private Button btn = new Button();
	private BooleanProperty value = new SimpleBooleanProperty();
		
	public SwitcherButtonField(SwitcherDevice device, Object openValue, Object closeValue, String openName, String closeName) {
		super(device, openValue, closeValue);

		btn.getStyleClass().add("button-secondary");
		
		value.addListener((obs,ov,nv) -> valueListeners.run());
		
		// The text is bound, so it always follows the value and cannot be set directly.
		btn.textProperty().bind(new When(value).then(openName).otherwise(closeName));		
		btn.setOnAction(e -> value.set(!value.get()));
		updateReadOnly();
	}
	
	@Override
	public Button getFieldNodeImpl() {
		return btn;
	}

	@Override
	public String toString() {
		return value.get() ? "Open" : "Close";
	}
	
	@Override
	protected String getAdditionalStyleClass() {
		return STYLE_CLASS;
	}

	@Override
	protected BooleanProperty booleanValueProperty() {
		return value;
	}
		
}
