package basicElement.mda.summary.xyDimension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A way of moving the stage between XY points other than the fastest one (which is no strategy).
 */
public abstract class XyMoveStrategy {
	public abstract XyMoveStrategyType getType();

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("type", getType().name());
	}

	/** null (the fastest move) for a null object. */
	public static XyMoveStrategy fromJson(JSONObject json) throws JSONException {
		if (json == null || XyMoveStrategyType.valueOf(json.getString("type")) == XyMoveStrategyType.Fastest)
			return null;
		return new XyMoveStrategySplitStep(json.getDouble("step"));
	}
}
