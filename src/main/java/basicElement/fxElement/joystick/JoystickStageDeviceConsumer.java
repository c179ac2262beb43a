/*
 * Turns summed joystick steps into new X and Y stage positions. The steps are converted through a
 * StageCalibration and added to each axis's current value, and the base class writes and commits
 * both values together. The one-argument constructor asks the stage's calibration manager for the
 * calibration of the first camera in the SnapAndLiveCtrl set, or of a null camera when that set is
 * empty.
 */
package basicElement.fxElement.joystick;

import basicElement.cameraManager.Camera;
import basicElement.device.NumberDevice;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.device.calibration.stage.MosaicCalibrationManager;
import basicElement.device.calibration.stage.StageCalibration;
import basicElement.roi.PointDouble;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public class JoystickStageDeviceConsumer extends JoystickDeviceConsumer<NumberDevice> {

	private Supplier<StageCalibration> calibSupplier ;
	
	public JoystickStageDeviceConsumer(Stage device) {
		this(device, () ->
			{
				MosaicCalibrationManager calibManager = device.getCalibManager() ;
				TabSelecterCtrl.getSettingsCtrl().getCurrentPresetChannel() ;
				Set<Camera> cameras = SnapAndLiveCtrl.getCameras() ;
				Camera camera ;
				if (cameras.isEmpty()) {
					camera = null ;
				} else {
					camera = cameras.iterator().next() ;
				}
				return calibManager.getCalibration(camera, null) ;
			});
	}
	
	public JoystickStageDeviceConsumer(Stage stage, Supplier<StageCalibration> calibSupplier) {
		// The X-then-Y order is the order that getNextValues indexes and returns.
		super(Arrays.asList(stage.getXAxis(), stage.getYAxis()));
		this.calibSupplier = calibSupplier ;
	}

	@Override
	protected List<Object> getNextValues(double[] steps) {
		double xStep = steps[0] ;
		double yStep = steps[1] ;

		NumberDevice xAxis = devices.get(0);
		NumberDevice yAxis = devices.get(1);

		// The supplier is queried on every flush, so a changed calibration applies to the next
		// move.
		StageCalibration calib = calibSupplier.get() ;
		if (calib==null) {
			calib = MosaicCalibration.IDENTITY_CALIBRATION ;
		}

		PointDouble effStep = calib.convert(xStep, yStep);

		Number x = xAxis.getNumberValue() ;

		// A missing axis position counts as 0, so a converted X step of 5 gives 5.
		Number xNew;
		if (x != null) {
			xNew = x.doubleValue() + effStep.getX();
		} else {
			xNew = effStep.getX();
		}

		Number y = yAxis.getNumberValue() ;

		Number yNew;
		if (y != null) {
			yNew = y.doubleValue() + effStep.getY();
		} else {
			yNew = effStep.getY();
		}

		return Arrays.asList(xNew, yNew) ;
	}

}
