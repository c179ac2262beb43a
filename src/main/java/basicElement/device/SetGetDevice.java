/*
 * Base for devices that carry expert-mode, tooltip and disabled flags, each copied from the device
 * data when the object is built.
 */
package basicElement.device;

import basicElement.deviceManager.DeviceManager;

import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.display.data.DeviceData;

public abstract class SetGetDevice extends Device {

    private boolean expertMode = false;
    private String toolTip;
    protected boolean disabled;

    SetGetDevice(Hardware hardware, DeviceData deviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager) {
        super(hardware, deviceData, shutterData, eventDispatcher, deviceManager);
        this.expertMode = deviceData.isExpertMode();
        this.toolTip = deviceData.getToolTip();
        this.disabled = deviceData.isDisabled();
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void getExtraValue() {
    }

    public boolean isExpertMode() {
        return expertMode;
    }

    /**
     * Package-private, so only code in this package can toggle expert mode after construction.
     */
    void setExpertMode(boolean isExpertMode) {
        this.expertMode = isExpertMode;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getToolTip() {
        return toolTip;
    }
}
