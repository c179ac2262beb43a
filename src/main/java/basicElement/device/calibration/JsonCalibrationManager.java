package basicElement.device.calibration;

import com.inscoper.api.SubDeviceId;

import java.util.Collection;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calibrations kept as the JSON objects that the processing using them reads and writes.
 */
public abstract class JsonCalibrationManager extends CalibrationManager<JSONObject> {

	protected JsonCalibrationManager(Collection<SubDeviceId> discriminantDevices, boolean cameraDependant) {
		super(discriminantDevices, cameraDependant);
	}

	@Override
	protected JSONObject parseJson(JSONObject jsonObject, UUID uid) throws JSONException {
		return jsonObject;
	}

	@Override
	protected JSONObject toJson(JSONObject calib) throws JSONException {
		return calib;
	}
}
