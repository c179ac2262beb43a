package basicElement.device.calibration.stage;

import basicElement.device.Stage;
import basicElement.device.calibration.CalibrationManager;

import com.inscoper.api.SubDeviceId;

import java.io.File;
import java.util.List;
import java.util.UUID;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orientation of each camera's image relative to one stage's axes.
 */
public class MosaicCalibrationManager extends CalibrationManager<MosaicCalibration> {

	private final Stage stage;

	public MosaicCalibrationManager(Stage stage, List<SubDeviceId> discriminantDevices) {
		super(discriminantDevices, true);
		this.stage = stage;
		reloadCalibs();
		// Without a calibration file of its own, the one stored for the stage by Resources serves
		// every camera and state
		MosaicCalibration stored = getCalibrations().isEmpty() ? Resources.getMosaicCalibration(stage.getName()) : null;
		if (stored != null) {
			addCalibration(stored);
		}
	}

	@Override
	public File getCalibFile() {
		return new File(Resources.STAGE_CALIB_DIR, stage.getName() + ".json");
	}

	@Override
	public String getName() {
		return stage.getName();
	}

	@Override
	protected MosaicCalibration parseJson(JSONObject jsonObject, UUID uid) throws JSONException {
		return new MosaicCalibration(jsonObject);
	}

	@Override
	protected JSONObject toJson(MosaicCalibration calib) throws JSONException {
		return calib.toJson();
	}
}
