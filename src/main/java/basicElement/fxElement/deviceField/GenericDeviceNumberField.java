/*
 * Base for device fields shown as a double spinner with optional unit conversion. The constructor
 * sets the starting range and step, with the minimum as the initial value. Later device
 * specification changes reset the step and range from the device. Every spinner change fires
 * valueListeners. After synchronizeWithDevice, spinner changes are also written to the device
 * through toDeviceValue, and device changes update the spinner through toDisplayValue unless the
 * user is editing, with listenerDisabled stopping the echo. clearSynchronization and clear remove
 * these listeners.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.NumberDevice;
import basicElement.fxElement.SpinnerDoubleConverter;
import basicElement.project.CurrentProject;
import basicElement.unit.UnitConverter;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

import utils.Utilities;

public abstract class GenericDeviceNumberField<T extends NumberDevice> extends DeviceField<T> {
    private SpinnerDoubleConverter field;
    /**
     * Kept so clear can remove the same Runnable from the device.
     */
    private Runnable specificationListener;
    private Runnable deviceListener;
    private InvalidationListener fieldListener;

    public GenericDeviceNumberField(T device, double min, double max, double step) {
        this(device, min, max, step, null);
    }

    public GenericDeviceNumberField(T device, double min, double max, double step, String numberFormat) {
        this(device, min, max, step, numberFormat, null);
    }

    public GenericDeviceNumberField(T device, double min, double max, double step, String numberFormat,
                                    ObjectProperty<UnitConverter> unitConverter) {
        super(device);
        this.specificationListener = () -> Utilities.runSafe(() -> {
            updateRange();
        });
        this.field = new SpinnerDoubleConverter(min, max, min, step, numberFormat, unitConverter);
        // Runs on every spinner change, including changes pushed from the device, unlike
        // fieldListener.
        field.valueProperty().addListener((obs, o, n) -> {
            valueListeners.run();
        });
        device.addSpecificationListener(specificationListener);
    }

    private void updateRange() {
        field.setStep(device.getStep());
        if (device.getMin() > device.getMax()) {
            field.setMax(device.getMax());
            field.setMin(device.getMin());
        } else {
            field.setMin(device.getMin());
            field.setMax(device.getMax());
        }
    }

    @Override
    public Double getValue() {
        return field.getValue();
    }

    @Override
    public Node getFieldNodeImpl() {
        return field;
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof Number) {
            field.setValue(((Number) value).doubleValue());
        }
    }

    @Override
    public void synchronizeWithDevice() {
        // Skipped while the spinner is being edited, so a device update does not overwrite text
        // the user is typing.
        this.deviceListener = () -> Utilities.runSafe(() -> {
            if (!isListenerDisabled() && !field.isEditing()) {
                setListenerDisabled(true);
                field.setValue(toDisplayValue(device.getValue()));
                setListenerDisabled(false);
            }
        });

        // A spinner change writes the converted value to the device and marks the project
        // modified; the flag stops the device listener from echoing it back, and a write that
        // throws still clears it.
        this.fieldListener = (obs) -> {
            if (!isListenerDisabled()) {
                setListenerDisabled(true);
                try {
                    device.setValue(toDeviceValue(field.getValue()));
                    CurrentProject.setModified(true);
                } finally {
                    setListenerDisabled(false);
                }
            }
        };

        // Both listeners are attached before the base call; the base raises listenerDisabled while
        // copying the device value, so fieldListener does not write it straight back.
        device.addValueListener(deviceListener);
        field.valueProperty().addListener(fieldListener);
        super.synchronizeWithDevice();
    }

    @Override
    public void clearSynchronization() {
        super.clearSynchronization();
        // Null checks cover a field that was never synchronized.
        if (deviceListener != null)
            device.removeValueListener(deviceListener);
        if (fieldListener != null)
            field.valueProperty().removeListener(fieldListener);
    }

    @Override
    public void clear() {
        super.clear();
        device.removeSpecificationListener(specificationListener);
        // Releases the converter binding and the spinner's listeners, so a cleared field no longer
        // follows the unit property.
        field.converterProperty().unbind();
        field.clearListeners();
    }

    public double toDisplayValue(Object objValue) {
        // Anything that is not a Number, including null, is shown as 0.
        if (objValue instanceof Number) return ((Number) objValue).doubleValue();
        else return 0d;
    }
    /**
     * Identity conversion; subclasses override this together with toDisplayValue to store a
     * different type or scale.
     */
    public Object toDeviceValue(double value) {
        return value;
    }

    @Override
    protected String getAdditionalStyleClass() {
        return "numberDevice";
    }

    public ObjectProperty<UnitConverter> converterProperty() {
        return field.converterProperty();
    }

    /**
     * @return the inner spinner.
     */
    protected SpinnerDoubleConverter getSpinner() {
        return field;
    }

    /**
     * Sets the visibility for the spinner up/down arrows.
     *
     * @param visible true to make them visible, false otherwise.
     */
    public void setDeviceArrowVisibility(boolean visible) {
        field.setArrowVisibility(visible);
    }
}
