/*
 * Builds the concrete Device that matches a descriptor's runtime type by double dispatch: the
 * descriptor calls the visit overload for its own class. One visitor instance carries the
 * hardware, shutter data, event dispatcher and owning manager. Every overload passes that context
 * unchanged, together with the descriptor, to the constructor of its Device subclass, so all
 * devices made by one visitor share the same hardware and dispatcher.
 */
package basicElement.deviceManager;

import basicElement.device.ButtonDevice;
import basicElement.device.Device;
import basicElement.device.EventDeviceDispatcher;
import basicElement.device.Hardware;
import basicElement.device.NumberDevice;
import basicElement.device.StateDevice;
import basicElement.device.StringDevice;
import basicElement.device.SwitcherDevice;
import basicElement.device.VoidDevice;

import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.display.data.ButtonDeviceData;
import com.inscoper.config.iis.display.data.DeviceDataVisitor;
import com.inscoper.config.iis.display.data.NumberDeviceData;
import com.inscoper.config.iis.display.data.StateDeviceData;
import com.inscoper.config.iis.display.data.StringDeviceData;
import com.inscoper.config.iis.display.data.SwitcherDeviceData;
import com.inscoper.config.iis.display.data.VoidDeviceData;

/**
 * Holds no state beyond the constructor arguments, so one instance can be reused for several
 * descriptors of the same hardware.
 */
public class DeviceCreatorVisitor implements DeviceDataVisitor<Device> {

    private Hardware hardware;
    private EventDeviceDispatcher eventDispatcher;
    private DeviceManager deviceManager;
    private ShutterData shutterData;

    /**
     * The parameter order (hardware, shutterData, dispatcher, manager) differs from the order each
     * Device constructor takes (hardware, data, shutterData, dispatcher, manager).
     */
    public DeviceCreatorVisitor(Hardware hardware, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager) {
        this.hardware=hardware;
        this.eventDispatcher=eventDispatcher;
        this.deviceManager=deviceManager;
        this.shutterData=shutterData;
    }

    @Override
    public Device visit(NumberDeviceData device) {
        return new NumberDevice(hardware, device, shutterData, eventDispatcher, deviceManager);
    }

    @Override
    public Device visit(StateDeviceData device) {
        return new StateDevice(hardware, device, shutterData, eventDispatcher, deviceManager);
    }

    @Override
    public Device visit(StringDeviceData device) {
        return new StringDevice(hardware, device, shutterData, eventDispatcher, deviceManager);
    }

    @Override
    public Device visit(SwitcherDeviceData device) {
        return new SwitcherDevice(hardware, device, shutterData, eventDispatcher, deviceManager);
    }

    @Override
    public Device visit(ButtonDeviceData device) {
        return new ButtonDevice(hardware, device, shutterData, eventDispatcher, deviceManager);
    }

    @Override
    public Device visit(VoidDeviceData voidDeviceData) {
        // Void descriptors also get a full Device, with the same shared context as the other
        // kinds.
        return new VoidDevice(hardware, voidDeviceData, shutterData, eventDispatcher, deviceManager);
    }
}
