/*
 * Reads numeric values from devices in the given list into the alpha, targetRef and
 * interpolatorRef fields of a LinearDeltaInterpolation, for one target of a linear-delta
 * dependency. A device is matched when its sub-device id equals the corresponding name from the
 * parameter for that target. It mirrors DeviceDependencyUpdateDeviceParamVisitor, which copies the
 * same fields the other way.
 */
package basicElement.receipe.paramGenerator;

import basicElement.device.Device;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.param.DeviceDependencyParamVisitor;
import com.inscoper.config.iis.param.LinearDeltaDependencyParameter;
import com.inscoper.utils.logger.Logger;

import java.util.List;

public class DeviceDependencyUpdateFunctionParamVisitor implements DeviceDependencyParamVisitor<Void> {
    private SubDeviceId targetId;
    private DeviceDependencyFunction deviceDependencyFunction;
    private List<Device> devices;

    public DeviceDependencyUpdateFunctionParamVisitor(SubDeviceId targetId, DeviceDependencyFunction deviceDependencyFunction, List<Device> devices){
        this.targetId = targetId;
        this.deviceDependencyFunction = deviceDependencyFunction;
        this.devices = devices;
    }

    @Override
    public Void visitLinearDelta(LinearDeltaDependencyParameter linearDeltaDependencyParameter) {
        // For other function types the visitor does nothing and returns null.
        if(deviceDependencyFunction instanceof LinearDeltaInterpolation linear){
            for(Device device : devices){
                // If several devices in the list match the same name, the last one in list order
                // sets the field.
                if(device.getIdentifier().getSubDeviceId().equals(linearDeltaDependencyParameter.getAlphaName(targetId))){
                    Logger.log(ELogLevel.LOG_INFO, "Set Local Alpha "+device.getIdentifier()+ " "+device.getValue());
                    // The device's number value is widened to double, so integer-valued devices
                    // work too.
                    linear.alpha = device.getNumberValue().doubleValue();
                }
                if(device.getIdentifier().getSubDeviceId().equals(linearDeltaDependencyParameter.getTargetRefName(targetId))){
                    Logger.log(ELogLevel.LOG_INFO, "Set Local Target ref "+device.getIdentifier()+ " "+device.getValue());
                    linear.targetRef = device.getNumberValue().doubleValue();
                }
                if(device.getIdentifier().getSubDeviceId().equals(linearDeltaDependencyParameter.getInterpolatorRefName(targetId))){
                    Logger.log(ELogLevel.LOG_INFO, "Set Local interp ref "+device.getIdentifier()+ " "+device.getValue());
                    linear.interpolatorRef = device.getNumberValue().doubleValue();
                }

            }
        }
        return null;
    }
}
