/*
 * Copies the current values of a linear-delta dependency's interpolator and target devices into
 * each target's reference devices, but only when the visitor was built with enabled true. The
 * reference devices are looked up by the target's hardware name. Once every target is handled, the
 * manager commits the parameter devices and saves the calibrations.
 */
package basicElement.receipe.paramGenerator;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.calibration.DeviceDependencyManager;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.param.DeviceDependencyParamVisitor;
import com.inscoper.config.iis.param.LinearDeltaDependencyParameter;

import org.json.JSONException;

public class DeviceDependencyOnCalibEnabledVisitor implements DeviceDependencyParamVisitor<Void> {

    private DeviceDependencyManager manager;

    /**
     * When false, visitLinearDelta returns null without reading any device or touching the
     * manager.
     */
    private boolean enabled;

    public DeviceDependencyOnCalibEnabledVisitor(DeviceDependencyManager manager, boolean enabled){
        this.manager = manager;
        this.enabled = enabled;
    }

    @Override
    public Void visitLinearDelta(LinearDeltaDependencyParameter linearDeltaDependencyParameter) {
        if(enabled){
            Device interpolator = AllDevices.getDevice(linearDeltaDependencyParameter.getInterpolator());
            for(SubDeviceId targetId : linearDeltaDependencyParameter.getTargets()){
                Device target = AllDevices.getDevice(targetId);
                String hardwareName = linearDeltaDependencyParameter.getHardwareName(targetId);
                // Both reference devices are found by the target's hardware name plus the name the
                // parameter gives for that target, and either lookup may return null.
                Device targetRef = AllDevices.getDevice(hardwareName, linearDeltaDependencyParameter.getTargetRefName(targetId));
                Device interpolatorRef = AllDevices.getDevice(hardwareName, linearDeltaDependencyParameter.getInterpolatorRefName(targetId));

                // A missing device skips only that copy, and the loop goes on with the remaining
                // targets.
                if(targetRef != null && target != null){
                    targetRef.setValue(target.getValue());
                }
                if(interpolatorRef != null && interpolator != null){
                    interpolatorRef.setValue(interpolator.getValue());
                }
            }
            // Commit and save run once after the loop, so every reference is copied first; they
            // also run when the target list is empty.
            manager.commitParameterDevices();
            try {
                manager.saveCalibs();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
