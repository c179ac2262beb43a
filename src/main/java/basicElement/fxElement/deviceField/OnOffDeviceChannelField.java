/*
 * Base class for two-state device fields that map a boolean UI property to the device's open and
 * close values. Subclasses only supply booleanValueProperty(). synchronizeWithDevice() registers a
 * listener on each side, and clearSynchronization() removes them. The inherited listener-disabled
 * flag is set during every write, so a change made by one side is not echoed back by the other.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.SwitcherDevice;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;

import utils.Utilities;

public abstract class OnOffDeviceChannelField <T extends SwitcherDevice> extends DeviceField<T> {
    private final Object openValue;
    private final Object closeValue;

    private Runnable deviceListener;
    private ChangeListener<? super Boolean> fieldListener;

    public OnOffDeviceChannelField(T device, Object openValue, Object closeValue) {
        super(device);
        this.openValue = openValue;
        this.closeValue = closeValue;
    }

    /**
     * The disabled flag stops the device listener from echoing this write back into the field. A
     * write that throws still clears it.
     */
    protected final void updateDeviceValue() {
        if (!isListenerDisabled()) {
            setListenerDisabled(true);
            try {
                device.setValue(getValue());
            } finally {
                setListenerDisabled(false);
            }
        }
    }
    /**
     * Mirror of updateDeviceValue: it copies the device value into the field while the disabled
     * flag blocks the field listener from writing it back to the device.
     */
    protected final void updateFieldValue() {
        Utilities.runSafe(() -> {
            if (!isListenerDisabled()) {
                setListenerDisabled(true);
                setValue(device.getValue());
                setListenerDisabled(false);
            }
        });
    }

    @Override
    public final void synchronizeWithDevice() {
        super.synchronizeWithDevice();

        fieldListener = (obs, ov, nv) -> updateDeviceValue();
        deviceListener = () -> updateFieldValue();

        booleanValueProperty().addListener(fieldListener);
        device.addValueListener(deviceListener);
    }

    @Override
    public final void clearSynchronization() {
        super.clearSynchronization();

        // The null checks cover a call made before synchronizeWithDevice() has created the
        // listeners.
        if (deviceListener != null) device.removeValueListener(deviceListener);
        if (fieldListener != null) booleanValueProperty().removeListener(fieldListener);
    }

    protected final boolean getBooleanValue() {
        return booleanValueProperty().get();
    }
    protected final void setBooleanValue(boolean value) {
        booleanValueProperty().set(value);
    }

    protected abstract BooleanProperty booleanValueProperty();

    @Override
    public final void setValue(Object value) {
        // Values equal to neither openValue nor closeValue leave the state unchanged. If both
        // values are equal, the field is always set to true.
        if (this.openValue.equals(value)) setBooleanValue(true);
        else if (this.closeValue.equals(value)) setBooleanValue(false);
    }

    @Override
    public final Object getValue() {
        // Maps the boolean back to the device representation: true gives openValue and false gives
        // closeValue.
        return getBooleanValue() ? this.openValue : this.closeValue;
    }
}
