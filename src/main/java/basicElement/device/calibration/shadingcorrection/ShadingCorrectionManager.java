/*
 * Calibrations stored per camera as well as per discriminant state, kept in ShadingCorrection.json
 * of the calibration folder and read when the manager is built.
 */
package basicElement.device.calibration.shadingcorrection;

import basicElement.device.calibration.JsonCalibrationManager;

import com.inscoper.api.SubDeviceId;

import java.io.File;
import java.util.List;

import main.application.Resources;

/**
 * Shading-correction references (dark and flat images) per camera and discriminant state.
 */
public class ShadingCorrectionManager extends JsonCalibrationManager {

	public ShadingCorrectionManager(List<SubDeviceId> discriminantDevices) {
		super(discriminantDevices, true);
		reloadCalibs();
	}

	@Override
	public File getCalibFile() {
		return new File(Resources.CALIB_DIR, "ShadingCorrection.json");
	}

	@Override
	public String getName() {
		// The file name without its extension: "ShadingCorrection".
		return getCalibFile().getName().replace(".json", "");
	}
}
