/*
 * Keeps continuous-acquisition offsets for one stage through the CalibrationManager base, with
 * their file named after the stage. parseJson and toJson convert each entry to and from JSON. A
 * lookup that finds nothing yields the zero offset.
 */
package basicElement.device.calibration.stage;

import basicElement.cameraManager.Camera;
import basicElement.device.Stage;
import basicElement.device.calibration.CalibrationManager;

import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;

import java.io.File;
import java.util.List;
import java.util.UUID;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Continuous-acquisition calibrations of one stage, for any camera.
 */
public class ContinuousAcqCalibrationManager extends CalibrationManager<ContinuousAcqCalibration> {

	private final Stage stage;

	public ContinuousAcqCalibrationManager(Stage stage, List<SubDeviceId> discriminantDevices) {
		super(discriminantDevices, false);
		this.stage = stage;
		// Runs only after stage is assigned, because getCalibFile and getName both dereference it.
		reloadCalibs();
	}

	/**
	 * Without a stored calibration the default one applies.
	 */
	@Override
	public ContinuousAcqCalibration getCalibration(Camera camera, Status status) {
		ContinuousAcqCalibration calib = super.getCalibration(camera, status);
		// A null from the base lookup becomes DEFAULT_CALIB, so this method never returns null.
		return calib == null ? ContinuousAcqCalibration.DEFAULT_CALIB : calib;
	}

	@Override
	public File getCalibFile() {
		// Example: a stage named X gives X_continuousAcq.json in the stage calibration directory,
		// apart from the X.json that MosaicCalibrationManager uses for the same stage.
		return new File(Resources.STAGE_CALIB_DIR, stage.getName() + "_continuousAcq.json");
	}

	@Override
	public String getName() {
		return stage.getName();
	}

	@Override
	protected ContinuousAcqCalibration parseJson(JSONObject jsonObject, UUID uid) throws JSONException {
		// Offsets absent from the entry are read as 0.
		return new ContinuousAcqCalibration(jsonObject);
	}

	@Override
	protected JSONObject toJson(ContinuousAcqCalibration calib) throws JSONException {
		return calib.toJson();
	}
}
