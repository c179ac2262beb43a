package basicElement.roi;

import com.inscoper.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A ROI made of an ordered list of points. With a fixed point number, the points are not meant to
 * be added or removed by the user.
 */
public class RoiDataPolygon extends RoiData {

	static final String TYPE_NAME = "Polygon";

	private final List<PointDouble> points = new ArrayList<>();
	private boolean fixedPointNumber;

	public RoiDataPolygon() {
	}

	RoiDataPolygon(JSONObject json) {
		points.addAll(JsonConvertible.getList(json.optJSONArray("Points"), PointDouble::new));
		fixedPointNumber = json.optBoolean("FixedPointNumber");
	}

	public void setFixedPointNumber(boolean fixedPointNumber) {
		this.fixedPointNumber = fixedPointNumber;
	}

	public boolean isFixedPointNumber() {
		return fixedPointNumber;
	}

	public void addRealPoint(PointDouble point) {
		points.add(point);
	}

	@Override
	public List<PointDouble> getRealPoints() {
		return new ArrayList<>(points);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(TYPE, TYPE_NAME);
		json.put("Points", JsonConvertible.toJsonArray(points, PointDouble::toJson));
		json.put("FixedPointNumber", fixedPointNumber);
		return json;
	}
}
