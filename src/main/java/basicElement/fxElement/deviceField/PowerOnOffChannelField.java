/*
 * A concrete on/off field whose state is the selected property of a PowerOnOff switch. The switch
 * is named after the device. Every toggle also notifies the field's inherited value listeners.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.PowerOnOffDevice;
import basicElement.fxElement.PowerOnOff;

import javafx.beans.property.BooleanProperty;

public class PowerOnOffChannelField extends OnOffDeviceChannelField<PowerOnOffDevice> {
    private static final String STYLE_CLASS = "switcher-element";

    PowerOnOff switcher;

    public PowerOnOffChannelField(PowerOnOffDevice device, Object openValue, Object closeValue) {
        super(device, openValue, closeValue);

        this.switcher = new PowerOnOff();
        switcher.setName(device.toString());

        // Runs on every selection change, whether the user or the device caused it, in addition to
        // the parent class's device sync.
        switcher.selectedProperty().addListener((obs, ov, nv) -> valueListeners.run());

        updateReadOnly();
    }

    @Override
    public PowerOnOff getFieldNodeImpl() {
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
