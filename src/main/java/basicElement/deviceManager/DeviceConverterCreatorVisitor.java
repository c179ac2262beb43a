/*
 * Chooses the converter that sits between driver values and local values for each kind of device
 * descriptor. Number descriptors get min/max/step clamping and rounding, state descriptors get a
 * map from display values to driver values, and switcher descriptors get an open/close boolean
 * mapping. String, button and void descriptors share the single IDENTITY converter.
 */
package basicElement.deviceManager;

import basicElement.device.DeviceDriverValueConverter;
import basicElement.device.DeviceDriverValueConverterMap;

import com.inscoper.config.iis.display.data.ButtonDeviceData;
import com.inscoper.config.iis.display.data.DeviceDataVisitor;
import com.inscoper.config.iis.display.data.NumberDeviceData;
import com.inscoper.config.iis.display.data.StateDeviceData;
import com.inscoper.config.iis.display.data.StringDeviceData;
import com.inscoper.config.iis.display.data.SwitcherDeviceData;
import com.inscoper.config.iis.display.data.VoidDeviceData;

public class DeviceConverterCreatorVisitor implements DeviceDataVisitor<DeviceDriverValueConverter> {
    @Override
    public DeviceDriverValueConverter visit(NumberDeviceData device) {
        // Null bounds or a null step are replaced by defaults inside the converter, so unset
        // limits are allowed here.
        return new DeviceDriverValueConverterMinMaxStep(device.getMin(), device.getMax(), device.getStep());
    }

    @Override
    public DeviceDriverValueConverter visit(StateDeviceData device) {
        // Display values come first and driver values second; the map converter pairs them by
        // position.
        return new DeviceDriverValueConverterMap(device.getDisplayValues(), device.getValues());
    }

    @Override
    public DeviceDriverValueConverter visit(StringDeviceData device) {
        return DeviceDriverValueConverter.IDENTITY;
    }

    @Override
    public DeviceDriverValueConverter visit(SwitcherDeviceData device) {
        // The switcher converter turns true into the open value and false into the close value,
        // and maps driver values back the same way.
        return new DeviceDriverValueConverterSwitcher(device.getOpenValue(), device.getCloseValue());
    }

    @Override
    public DeviceDriverValueConverter visit(ButtonDeviceData buttonDeviceData) {
        return DeviceDriverValueConverter.IDENTITY;
    }

    @Override
    public DeviceDriverValueConverter visit(VoidDeviceData voidDeviceData) {
        return DeviceDriverValueConverter.IDENTITY;
    }
}
