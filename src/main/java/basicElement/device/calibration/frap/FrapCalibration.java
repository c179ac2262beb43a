package basicElement.device.calibration.frap;

import basicElement.roi.PointInt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FRAP calibration: the camera-to-scanner grid, with the camera ROI origin and binning it was
 * made with (ROIs of other camera settings are brought back to them).
 */
public class FrapCalibration {

	private final LinearCalib linearCalib;
	private final PointInt cameraOffset;
	private final int cameraBinning;

	public FrapCalibration(LinearCalib linearCalib, PointInt cameraOffset, int cameraBinning) {
		this.linearCalib = linearCalib;
		this.cameraOffset = cameraOffset;
		this.cameraBinning = cameraBinning;
	}

	public FrapCalibration(JSONObject json) throws JSONException {
		this(new LinearCalib(json.getJSONObject("Grid")), new PointInt(json.getInt("CameraOffsetX"), json.getInt("CameraOffsetY")), json.getInt("CameraBinning"));
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Grid", linearCalib.toJson());
		json.put("CameraOffsetX", cameraOffset.getX());
		json.put("CameraOffsetY", cameraOffset.getY());
		json.put("CameraBinning", cameraBinning);
		return json;
	}

	public LinearCalib getLinearCalib() {
		return linearCalib;
	}

	public PointInt getCameraOffset() {
		return cameraOffset;
	}

	public int getCameraBinning() {
		return cameraBinning;
	}
}
