/*
 * Stores an ellipse ROI as two opposite corners of its bounding box and returns them as its
 * points. It writes them under "Corner1" and "Corner2" with its type name, which importRoi reads
 * back through the package-private JSON constructor.
 */
package basicElement.roi;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * An ellipse ROI, given by two opposite corners of its bounding box.
 */
public class RoiDataEllipse extends RoiData {

	static final String TYPE_NAME = "Ellipse";

	private final PointDouble corner1;
	private final PointDouble corner2;

	public RoiDataEllipse(PointDouble corner1, PointDouble corner2) {
		this.corner1 = corner1;
		this.corner2 = corner2;
	}

	RoiDataEllipse(JSONObject json) {
		this(new PointDouble(json.getJSONObject("Corner1")), new PointDouble(json.getJSONObject("Corner2")));
	}

	@Override
	public List<PointDouble> getRealPoints() {
		return Arrays.asList(corner1, corner2);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(TYPE, TYPE_NAME);
		json.put("Corner1", corner1.toJson());
		json.put("Corner2", corner2.toJson());
		return json;
	}
}
