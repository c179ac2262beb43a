/*
 * Calibrations looked up only by discriminant values and shared by every camera, stored in
 * DarkField.json of the PCO FLIM calibration folder and read when the manager is built.
 */
package basicElement.device.calibration.pcoflim;

import basicElement.device.calibration.JsonCalibrationManager;

import com.inscoper.api.SubDeviceId;

import java.io.File;
import java.util.List;

import main.application.Resources;

/**
 * PCO FLIM dark-field references per discriminant state.
 */
public class PcoFlimDarkFieldCalibrationManager extends JsonCalibrationManager {

	public PcoFlimDarkFieldCalibrationManager(List<SubDeviceId> discriminantDevices) {
		super(discriminantDevices, false);
		reloadCalibs();
	}

	@Override
	public File getCalibFile() {
		return new File(Resources.PCO_FLIM_CALIB_DIR, "DarkField.json");
	}

	@Override
	public String getName() {
		// Gives "DarkField".
		return getCalibFile().getName().replace(".json", "");
	}
}
