package basicElement.fxElement.deviceField;

import basicElement.fxElement.joystick.DeviceJoystick;
import basicElement.fxElement.joystick.ThetaJoystick;
import basicElement.fxElement.joystick.ZJoystick;
import basicElement.unit.UnitConverter;

import javafx.beans.property.ObjectProperty;

/**
 * Functional interface, so constructors taking (String, double, ObjectProperty<UnitConverter>), as
 * ZJoystick and ThetaJoystick do, can serve as factories.
 */
public interface DeviceJoystickFactory {
    public static final DeviceJoystickFactory VERTICAL_JOYSTICK_FACTORY = ZJoystick::new;
    public static final DeviceJoystickFactory THETA_JOYSTICK_FACTORY = ThetaJoystick::new;

    /**
     * Creates a DeviceJoystick with the provided name, icon size and unit converter.
     *
     * @param name          the name displayed next to the joystick.
     * @param iconSize      the size of icons used in the joystick.
     * @param unitConverter the {@link UnitConverter} to convert the joystick's unit to the device unit.
     * @return the {@link DeviceJoystick} created.
     */
    DeviceJoystick create(String name, double iconSize, ObjectProperty<UnitConverter> unitConverter);
}
