/*
 * Shows a potentiometer dial next to the inherited spinner and keeps the two in sync through the
 * changing flag. Dial values are snapped to the step before they reach the spinner. Two optional
 * helper devices drive the dial's geometry: one gives the track radius in percent and the other
 * the arc length in degrees. While the field is synchronized, their values are mirrored into local
 * properties. The dial's properties are bound to those local properties when the container node is
 * first built.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.NumberDevice;
import basicElement.fxElement.PotentiometerField;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

public class PotentiometerNumberField extends GenericDeviceNumberField<NumberDevice> {
    private PotentiometerField potentiometer;
    private HBox fieldContainer;
    private boolean changing = false;


    /**
     * Local copies of the helper device values. The dial binds to these, so it works even when no
     * helper device is given.
     */
    private DoubleProperty radiusPercent;
    private DoubleProperty azymutalLengthDegree;
    private NumberDevice radiusPercentDevice;
    private NumberDevice azymutalLengthDegreeDevice;

    private Runnable radiusListener;
    private Runnable azymutalLengthDegreeListener;

    public PotentiometerNumberField(NumberDevice device, double min, double max, double step, String numberFormat, NumberDevice radiusPercentDevice, NumberDevice angleLengthDevice) {
        super(device, min, max, step, numberFormat);
        radiusPercent = new SimpleDoubleProperty();
        azymutalLengthDegree = new SimpleDoubleProperty();

        potentiometer = new PotentiometerField();

        this.radiusPercentDevice = radiusPercentDevice;
        this.azymutalLengthDegreeDevice = angleLengthDevice;

        potentiometer.valueProperty().addListener((obs, ov, nv) -> {
            if (!changing) {
                changing = true;
                // Truncates the dial value down to a multiple of step, toward zero. For example,
                // 7.3 with a step of 0.5 leaves a remainder of about 0.3, which gives 7.0.
                getSpinner().setValue(nv.doubleValue() - nv.doubleValue() % step);
                changing = false;
            }
        });
        getSpinner().valueProperty().addListener((obs, ov, nv) -> {
            if (!changing) {
                changing = true;
                potentiometer.setValue(nv.doubleValue());
                changing = false;
            }
        });

        updateReadOnly();
    }

    public void synchronizeWithDevice() {
        super.synchronizeWithDevice();

        if (radiusPercentDevice != null) {
            radiusListener = () -> radiusPercent.set(radiusPercentDevice.getValue());
            radiusPercentDevice.addValueListener(radiusListener);
            // Sets the current value immediately, because the listener only reacts to later
            // changes.
            radiusPercent.set(radiusPercentDevice.getValue());
        }

        if (azymutalLengthDegreeDevice != null) {
            azymutalLengthDegreeListener = () -> azymutalLengthDegree.set(azymutalLengthDegreeDevice.getValue());
            azymutalLengthDegreeDevice.addValueListener(azymutalLengthDegreeListener);
            azymutalLengthDegree.set(azymutalLengthDegreeDevice.getValue());
        }
    }

    public void clearSynchronization() {
        super.clearSynchronization();

        if (azymutalLengthDegreeDevice != null) azymutalLengthDegreeDevice.removeValueListener(azymutalLengthDegreeListener);
        if (radiusPercentDevice != null) radiusPercentDevice.removeValueListener(radiusListener);
    }

    public Node getFieldNodeImpl() {
        if (fieldContainer == null) {
            // The dial uses azimuthal mode only when both the arc length and the radius exceed 1.
            // The track position is the radius as a fraction, so 75 percent gives 0.75.
            potentiometer.azymutalProperty().bind(azymutalLengthDegree.greaterThan(1).and(radiusPercent.greaterThan(1)));
            potentiometer.azymutalLengthProperty().bind(azymutalLengthDegree);
            potentiometer.trackPositionProperty().bind(radiusPercent.divide(100));

            // Built once and cached, so the bindings above are made only on the first call.
            fieldContainer = new HBox(potentiometer, super.getFieldNodeImpl());
            fieldContainer.getStyleClass().addAll("fieldContainer");
        }

        return fieldContainer;
    }

    protected String getAdditionalStyleClass() {
        return "potentiometerNumberDevice";
    }
}
