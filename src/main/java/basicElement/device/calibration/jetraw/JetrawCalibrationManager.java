/*
 * Calibrations kept per camera as well as per discriminant state, stored in Jetraw.json of the
 * calibration folder and loaded as soon as the manager is built.
 */
package basicElement.device.calibration.jetraw;

import basicElement.device.calibration.JsonCalibrationManager;

import com.inscoper.api.SubDeviceId;

import java.io.File;
import java.util.List;

import main.application.Resources;

/**
 * Jetraw camera identifiers (noise model of the compression) per camera and discriminant state.
 */
public class JetrawCalibrationManager extends JsonCalibrationManager {

	public JetrawCalibrationManager(List<SubDeviceId> discriminantDevices) {
		super(discriminantDevices, true);
		reloadCalibs();
	}

	@Override
	public File getCalibFile() {
		return new File(Resources.CALIB_DIR, "Jetraw.json");
	}

	@Override
	public String getName() {
		// The file name without its extension, here "Jetraw".
		return getCalibFile().getName().replace(".json", "");
	}
}
