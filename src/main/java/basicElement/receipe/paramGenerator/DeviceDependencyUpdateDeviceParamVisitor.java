/*
 * Writes the coefficients held by a LinearDeltaInterpolation into devices from the given list, for
 * one target of a linear-delta dependency. A device is matched when its sub-device id equals one
 * of the names the parameter gives for that target: the alpha name, the target-ref name or the
 * interpolator-ref name. It is the reverse of DeviceDependencyUpdateFunctionParamVisitor, which
 * reads these devices into the function.
 */
package basicElement.receipe.paramGenerator;

import basicElement.device.Device;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.param.DeviceDependencyParamVisitor;
import com.inscoper.config.iis.param.LinearDeltaDependencyParameter;
import com.inscoper.utils.logger.Logger;

import java.util.List;

public class DeviceDependencyUpdateDeviceParamVisitor implements DeviceDependencyParamVisitor<Void> {
    private SubDeviceId targetId;
    private DeviceDependencyFunction deviceDependencyFunction;
    private List<Device> devices;

    public DeviceDependencyUpdateDeviceParamVisitor(SubDeviceId targetId, DeviceDependencyFunction deviceDependencyFunction, List<Device> devices){
        this.targetId = targetId;
        this.deviceDependencyFunction = deviceDependencyFunction;
        this.devices = devices;
    }

    @Override
    public Void visitLinearDelta(LinearDeltaDependencyParameter linearDeltaDependencyParameter) {
        // Any other function type leaves every device untouched.
        if(deviceDependencyFunction instanceof LinearDeltaInterpolation linear){
            for(Device device : devices){
                // The three checks are separate ifs, so a device matching several names is set in
                // turn and keeps the last value, interpolatorRef. Every matching device in the
                // list is set, not just the first one.
                if(device.getIdentifier().getSubDeviceId().equals(linearDeltaDependencyParameter.getAlphaName(targetId))){
                    // The logged value is the device's old value, read before it is overwritten.
                    Logger.log(ELogLevel.LOG_INFO, "Set Device Alpha "+device.getIdentifier()+ " "+device.getValue());
                    device.setValue(linear.alpha);
                }
                if(device.getIdentifier().getSubDeviceId().equals(linearDeltaDependencyParameter.getTargetRefName(targetId))){
                    Logger.log(ELogLevel.LOG_INFO, "Set Device Target ref "+device.getIdentifier()+ " "+device.getValue());
                    device.setValue(linear.targetRef);
                }
                if(device.getIdentifier().getSubDeviceId().equals(linearDeltaDependencyParameter.getInterpolatorRefName(targetId))){
                    Logger.log(ELogLevel.LOG_INFO, "Set Device interp ref "+device.getIdentifier()+ " "+device.getValue());
                    device.setValue(linear.interpolatorRef);
                }

            }
        }
        return null;
    }
}
