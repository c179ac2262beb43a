/*
 * Keeps a table of default device descriptors keyed by sub-device id, filled once in the
 * constructor, and a cache of Hardware objects created on demand by name. The create*ParamData
 * methods return the stored default for a hardware/device pair or, when there is none, build a
 * hidden, non-expert descriptor of the right kind that is named after the device and filed under
 * the hardware as its category. createDevice turns a descriptor into a concrete device by visiting
 * it with a DeviceCreatorVisitor bound to the cached hardware. Devices built for the same hardware
 * name therefore share one Hardware until clearDevices empties the cache. Subclasses decide which
 * parameters belong to the camera.
 */
package basicElement.deviceManager;

import basicElement.device.Device;
import basicElement.device.EventDeviceDispatcher;
import basicElement.device.Hardware;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.display.DisplayLocationType;
import com.inscoper.config.iis.display.NumberDeviceUnitType;
import com.inscoper.config.iis.display.data.DeviceData;
import com.inscoper.config.iis.display.data.NumberDeviceData;
import com.inscoper.config.iis.display.data.StateDeviceData;
import com.inscoper.config.iis.display.data.StringDeviceData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbtractExternalDeviceManager extends DeviceManager {

    private Map<String, Hardware> hardwares   = new HashMap<>();
    /**
     * Lookups build a fresh SubDeviceId on each call, so a hit depends on SubDeviceId's equals and
     * hashCode.
     */
    private Map<SubDeviceId, DeviceData> defaultDeviceParameters  = new HashMap<>();

    /**
     * @param defaultDeviceParameters can be <code>null</code>
     **/
    public AbtractExternalDeviceManager(EventDeviceDispatcher eventDispatcher, Collection<DeviceData> defaultDeviceParameters) {
        super(eventDispatcher);

        // A null collection leaves the table empty; when two descriptors share an id, the later
        // one replaces the earlier.
        if(defaultDeviceParameters!=null)
            for(DeviceData data:defaultDeviceParameters)
                this.defaultDeviceParameters.put(data.getSubDeviceId(), data);
    }

    public DeviceData getDefaultDeviceParameters(String hardware, String device) {
        return getDefaultDeviceParameters(new SubDeviceId(hardware, device));
    }

    public DeviceData getDefaultDeviceParameters(SubDeviceId id) {
        return defaultDeviceParameters.get(id);
    }

    public Collection<DeviceData> getDefaultDeviceParameters() {
        return defaultDeviceParameters.values();
    }

    @Override
    protected void clearDevices() {
        super.clearDevices();
        // The hardware cache is cleared together with the devices, so the next getHardware call
        // builds new Hardware instances.
        hardwares   .clear();
    }

    @Override
    protected Hardware getHardware(String name) {
        // Builds a Hardware from the name only on the first request; later requests for that name
        // return the same instance.
        return hardwares.computeIfAbsent(name, Hardware::new);
    }

    protected Device createDevice(String hardware, DeviceData data, ShutterData shutterData) {
        // The visitor picks the Device subclass from the descriptor's runtime type.
        return data.visit(new DeviceCreatorVisitor(getHardware(hardware), shutterData, eventDispatcher, this));
    }

    protected DeviceData createNumberDeviceParamData(String hardware, String device) {
        DeviceData data=getDefaultDeviceParameters(hardware, device);
        // A stored default is returned as it is, even if it is not a NumberDeviceData; the cast
        // below only touches the newly built object.
        if(data==null) {
            data=new NumberDeviceData();
            data.setSubDeviceId(hardware, device);
            data.setExpertMode(false);
            data.setLocationType(DisplayLocationType.HIDDEN);
            data.setChannelExtraParam(false);
            data.setDisplayedName(device);
            data.setCategory(hardware);
            ((NumberDeviceData)data).setUnit(NumberDeviceUnitType.NO_UNIT);
        }
        return data;
    }

    protected abstract boolean isCameraParameter(String hardware, String device);

    public DeviceData createStateDeviceParamData(String hardware, String device) {
        DeviceData data=getDefaultDeviceParameters(hardware, device);
        if(data==null) {
            data=new StateDeviceData();
            data.setSubDeviceId(hardware, device);
            data.setExpertMode(false);
            data.setLocationType(DisplayLocationType.HIDDEN);
            data.setChannelExtraParam(false);
            data.setDisplayedName(device);
            data.setCategory(hardware);
        }
        return data;
    }

    protected Device createStringDeviceParam(String hardware, String device, ShutterData shutterData) {
        // Uses the stored default or a hidden string fallback, then builds the device on the
        // cached hardware for this name.
        DeviceData data=createStringDeviceParamData(hardware, device);
        return createDevice(hardware, data, shutterData);
    }

    public DeviceData createStringDeviceParamData(String hardware, String device) {
        DeviceData data=getDefaultDeviceParameters(hardware, device);
        if(data==null) {
            data=new StringDeviceData();
            data.setSubDeviceId(hardware, device);
            data.setExpertMode(false);
            data.setLocationType(DisplayLocationType.HIDDEN);
            data.setChannelExtraParam(false);
            data.setDisplayedName(device);
            data.setCategory(hardware);
        }
        return data;
    }
}
