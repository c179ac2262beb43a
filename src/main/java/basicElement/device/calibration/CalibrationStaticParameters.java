package basicElement.device.calibration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named values shared by all the calibrations of a manager, saved beside them in the calibration
 * file. Numbers are always held as Double.
 */
public class CalibrationStaticParameters {

	private Map<String, Object> staticParameters = new HashMap<>();

	public Map<String, Object> getStaticParameters() {
		return staticParameters;
	}

	public void setStaticParameter(String name, Object value) {
		staticParameters.put(name, value instanceof Number number ? (Object) number.doubleValue() : value);
	}

	public void clearStaticParameter() {
		staticParameters.clear();
	}

	/**
	 * Replaces the values with those of the JSON object.
	 */
	void load(JSONObject json) throws JSONException {
		clearStaticParameter();
		for (String key : json.keySet()) {
			setStaticParameter(key, json.get(key));
		}
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject(staticParameters);
	}
}
