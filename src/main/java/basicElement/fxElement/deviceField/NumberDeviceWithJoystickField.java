/*
 * Wraps the inherited number field, together with a label showing the device name, inside a
 * joystick control, so that the joystick becomes the node this field shows. The joystick's step
 * field and the device's user step are kept in sync in both directions. The shared changing flag
 * stops each side's update from firing the other listener back. The device-side updater is kept in
 * a field so that clear() can unregister the same instance.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.NumberDevice;
import basicElement.fxElement.joystick.DeviceJoystick;
import basicElement.fxElement.joystick.JoystickNumberDeviceConsumer;
import basicElement.unit.UnitConverter;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class NumberDeviceWithJoystickField extends NumberDeviceField {
    private DeviceJoystick joystick;

    /**
     * Set while one side is being written to the other, so the resulting change event is ignored
     * instead of echoed back.
     */
    private boolean changing = false;
    /** Kept in a field so that clear() removes the same instance from the device. */
    private final Runnable stepUpdater;

    public NumberDeviceWithJoystickField(NumberDevice device, double min, double max, double step, String numberFormat, ObjectProperty<UnitConverter> unit, DeviceJoystickFactory joystickFactory, String joystickName) {
        super(device, min, max, step, numberFormat);
        Label text = new Label(device.getName());

        used.set(true);


        joystick = joystickFactory.create(joystickName, device.getStep(), unit);

        // Calls super.getFieldNodeImpl() because this class's own override returns the joystick,
        // and the joystick must contain the base field rather than itself.
        HBox defaultField = new HBox(text, super.getFieldNodeImpl());
        defaultField.getStyleClass().add("stepBox");
        joystick.addExtraNode(0, defaultField);
        joystick.setFactorUpdateConsumer(new JoystickNumberDeviceConsumer(device));

        updateReadOnly();



        //  Synchronize
        joystick.getStepNumberField().valueProperty().addListener((obs, ov, nv) -> {
            // A null value, such as when the step field is emptied, is not sent to the device.
            if (!changing && nv != null) {
                changing = true;
                device.setUserStep(nv.doubleValue());
                changing = false;
            }
        });
        stepUpdater = () -> {
            if (!changing) {
                changing = true;
                joystick.getStepNumberField().setValue(device.getStep());
                changing = false;
            }
        };
        device.addSpecificationListener(stepUpdater);


    }

    @Override
    public void clear() {
        super.clear();
        device.removeSpecificationListener(stepUpdater);
    }

    @Override
    public Node getFieldNodeImpl() {
        return joystick;
    }

    @Override
    protected boolean isLabelDisplayed() {
        // The name is already shown by the label inside the joystick, so the standard label is
        // suppressed.
        return false;
    }
}
