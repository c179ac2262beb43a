package basicElement.device.calibration.fastflim;

import basicElement.device.calibration.JsonCalibrationManager;

import com.inscoper.config.iis.FlimData;

import java.io.File;

import main.application.Resources;

/**
 * Fast FLIM reference calibrations (phase and modulation of a known lifetime) per discriminant state.
 */
public class FlimCalibrationManager extends JsonCalibrationManager {

	public FlimCalibrationManager(FlimData flimData) {
		super(flimData.getDiscriminants(), false);
		reloadCalibs();
	}

	@Override
	public File getCalibFile() {
		return new File(Resources.CALIB_DIR, "FastFlim.json");
	}

	@Override
	public String getName() {
		return getCalibFile().getName().replace(".json", "");
	}
}
