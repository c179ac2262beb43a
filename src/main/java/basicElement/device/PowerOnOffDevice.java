/*
 * A switcher device whose UI is a power on/off field built from the switcher's open and close
 * values; everything else is inherited from SwitcherDevice.
 */
package basicElement.device;

import basicElement.deviceManager.DeviceManager;
import basicElement.fxElement.deviceField.PowerOnOffChannelField;

import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.display.data.SwitcherDeviceData;

public class PowerOnOffDevice extends SwitcherDevice {

    @SuppressWarnings("SameParameterValue")
    public PowerOnOffDevice(Hardware hardware, SwitcherDeviceData powerOnOffDeviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager) {
        super(hardware, powerOnOffDeviceData, shutterData, eventDispatcher, deviceManager);
    }

    @Override
    public PowerOnOffChannelField createDeviceField() {
        return new PowerOnOffChannelField(this, openValue, closeValue);
    }
}
