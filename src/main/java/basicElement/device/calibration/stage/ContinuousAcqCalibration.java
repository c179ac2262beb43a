/*
 * Immutable x and y offsets that round-trip through JSON under the keys OffsetX and OffsetY;
 * DEFAULT_CALIB is the zero shift.
 */
package basicElement.device.calibration.stage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shift, in stage units, of the position of an image taken while the stage moves during a
 * continuous acquisition.
 */
public class ContinuousAcqCalibration {

	private static final String OFFSET_X = "OffsetX";
	private static final String OFFSET_Y = "OffsetY";

	public static final ContinuousAcqCalibration DEFAULT_CALIB = new ContinuousAcqCalibration(0, 0);

	private final double offsetX;
	private final double offsetY;

	public ContinuousAcqCalibration(double offsetX, double offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public ContinuousAcqCalibration(JSONObject json) {
		// A missing or non-numeric key reads as 0, so an empty object gives the same offsets as
		// DEFAULT_CALIB.
		this(json.optDouble(OFFSET_X, 0), json.optDouble(OFFSET_Y, 0));
	}

	public double getOffsetX() {
		return offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(OFFSET_X, offsetX);
		json.put(OFFSET_Y, offsetY);
		return json;
	}
}
