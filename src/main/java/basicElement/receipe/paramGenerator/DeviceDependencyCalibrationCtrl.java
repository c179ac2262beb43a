/*
 * Builds the calibration to confirm for a linear-delta dependency. It looks up the calibration
 * stored for the chosen camera in the current local device status, rebuilds it from its JSON or
 * starts a fresh one, then updates each target's function from the coefficient devices belonging
 * to that target's hardware.
 */
package basicElement.receipe.paramGenerator;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.ParamGenerator2;

import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.param.LinearDeltaDependencyParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import view.configuration.camera.CalibrationCtrl;

/**
 * The calibration confirmed is the one stored for the current state (or a first one), with the
 * coefficients the user set in the devices of each target.
 */
public class DeviceDependencyCalibrationCtrl extends CalibrationCtrl<ParamGenerator2> {

    /**
     * The same manager as the inherited one, kept with its concrete type for getTargets and
     * getParameterDevices.
     */
    private DeviceDependencyManager ddManager;
    private LinearDeltaDependencyParameter parameter;

    public DeviceDependencyCalibrationCtrl(DeviceDependencyManager manager, DeviceDependencyCalibrationView view, LinearDeltaDependencyParameter parameter) {
        super(manager, view);
        this.ddManager = manager;
        this.parameter = parameter;
    }

    @Override
    public ParamGenerator2 getCurrentCalibration() {
        // Stays null if reading the status fails, and the lookup below is then made with a null
        // status.
        Status status = null;
        try {
            status = AllDevices.getLocalDevicesStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamGenerator2 stored = manager.getCalibration(AllDevices.getCamera(getCameraName()), status);
        ParamGenerator2 calib;
        try {
            // A stored calibration is rebuilt from its JSON; if that fails, a fresh one is used,
            // so a calibration is always returned.
            calib = stored == null ? new ParamGenerator2(parameter) : new ParamGenerator2(parameter, stored.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            calib = new ParamGenerator2(parameter);
        }
        for (SubDeviceId target : ddManager.getTargets()) {
            List<Device> devices = new ArrayList<>();
            for (Device device : ddManager.getParameterDevices()) {
                // Only devices whose device id equals the hardware name that the parameter gives
                // for this target feed that target's function.
                if (device.getIdentifier().getDeviceId().equals(parameter.getHardwareName(target))) {
                    devices.add(device);
                }
            }
            parameter.visit(new DeviceDependencyUpdateFunctionParamVisitor(target, calib.getElems().get(target), devices));
        }
        return calib;
    }
}
