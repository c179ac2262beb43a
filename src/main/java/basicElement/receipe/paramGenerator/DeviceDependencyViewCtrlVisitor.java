/*
 * Creates the editing screen for a device-dependency calibration, chosen by the parameter's type.
 * For a linear-delta parameter it builds the view, then the controller that needs the view, then
 * links the view back to the controller, and returns both as a pair.
 */
package basicElement.receipe.paramGenerator;

import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.ParamGenerator2;

import com.inscoper.config.iis.param.DeviceDependencyParamVisitor;
import com.inscoper.config.iis.param.LinearDeltaDependencyParameter;
import com.inscoper.utils.lang.Pair;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

/**
 * Builds the screen that edits a device-dependency calibration.
 */
public class DeviceDependencyViewCtrlVisitor implements DeviceDependencyParamVisitor<Pair<CalibrationView<ParamGenerator2>, CalibrationCtrl<ParamGenerator2>>> {

    private DeviceDependencyManager manager;

    public DeviceDependencyViewCtrlVisitor(DeviceDependencyManager manager) {
        this.manager = manager;
    }

    @Override
    public Pair<CalibrationView<ParamGenerator2>, CalibrationCtrl<ParamGenerator2>> visitLinearDelta(LinearDeltaDependencyParameter linearDeltaDependencyParameter) {
        DeviceDependencyCalibrationView view = new DeviceDependencyCalibrationView(manager);
        DeviceDependencyCalibrationCtrl ctrl = new DeviceDependencyCalibrationCtrl(manager, view, linearDeltaDependencyParameter);
        // Without this link, the view's confirm and cancel buttons would have no controller to
        // call.
        view.setCtrl(ctrl);
        return new Pair<>(view, ctrl);
    }
}
