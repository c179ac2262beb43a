/*
 * Calibrations shared by every camera, looked up only by discriminant values and stored in
 * MerfishFocusLock.json. The manager also carries the focus-lock device and the camera name they
 * belong to, for its callers.
 */
package basicElement.device.calibration.merfish;

import basicElement.device.calibration.JsonCalibrationManager;

import com.inscoper.api.SubDeviceId;

import java.io.File;
import java.util.List;

import main.application.Resources;

/**
 * Focus-lock references (signal position against focus) of the focus-lock device, seen by its camera, per discriminant state.
 */
public class MerfishFocusLockCalibrationManager extends JsonCalibrationManager {

	private final SubDeviceId focusLockId;
	/**
	 * Name of the camera watching the focus-lock signal; it plays no part in matching
	 * calibrations, since the manager is not camera dependant.
	 */
	private final String cameraName;

	public MerfishFocusLockCalibrationManager(List<SubDeviceId> discriminantDevices, SubDeviceId focusLockId, String cameraName) {
		super(discriminantDevices, false);
		this.focusLockId = focusLockId;
		this.cameraName = cameraName;
		reloadCalibs();
	}

	@Override
	public File getCalibFile() {
		return new File(Resources.CALIB_DIR, "MerfishFocusLock.json");
	}

	@Override
	public String getName() {
		return getCalibFile().getName().replace(".json", "");
	}

	public SubDeviceId getFocusLockId() {
		return focusLockId;
	}

	public String getCameraName() {
		return cameraName;
	}
}
