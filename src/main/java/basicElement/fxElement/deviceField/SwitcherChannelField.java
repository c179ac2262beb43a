/*
 * Shows a SwitcherDevice as a Switcher widget whose selected property is the boolean value passed
 * to OnOffDeviceChannelField. Each selection change runs valueListeners, and toString reports Open
 * or Close from that state.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.SwitcherDevice;

import com.inscoper.utils.fx.widgets.Switcher;

import javafx.beans.property.BooleanProperty;

public class SwitcherChannelField extends OnOffDeviceChannelField<SwitcherDevice> {
		
	private static final String STYLE_CLASS = "switcher-element";
	
	Switcher switcher = new Switcher();

	public SwitcherChannelField(SwitcherDevice device, Object openValue, Object closeValue) {
		super(device, openValue, closeValue);
		
		switcher.setName(device.toString());
		switcher.selectedProperty().addListener((obs,ov,nv) -> valueListeners.run());
		updateReadOnly();
	}
	

	@Override
	public Switcher getFieldNodeImpl() {
		return switcher;
	}

	@Override
	public String toString() {
		return switcher.isSelected() ? "Open" : "Close";
	}

	@Override
	protected String getAdditionalStyleClass() {
		return STYLE_CLASS;
	}

	@Override
	protected BooleanProperty booleanValueProperty() {
		return switcher.selectedProperty();
	}
	
}
