/*
 * Stores a single-point ROI. Its JSON is the point's own x and y plus the type key, which the
 * package-private constructor reads back.
 */
package basicElement.roi;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A single point ROI.
 */
public class RoiDataPoint extends RoiData {

	static final String TYPE_NAME = "Point";

	private final PointDouble point;

	public RoiDataPoint(double x, double y) {
		this.point = new PointDouble(x, y);
	}

	RoiDataPoint(JSONObject json) {
		this(json.getDouble("x"), json.getDouble("y"));
	}

	@Override
	public List<PointDouble> getRealPoints() {
		// A one-element list that cannot be changed through the returned list.
		return Collections.singletonList(point);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = point.toJson();
		json.put(TYPE, TYPE_NAME);
		return json;
	}
}
