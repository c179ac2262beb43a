package basicElement.mda.stagePoint.HcsFlim;

import basicElement.roi.PointDouble;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named pattern of a well plate acquisition: the wells to visit ("A1", "B3"...) and the points
 * to image in each well, as offsets from the well centre.
 * JSON: {"Name", "Wells":[...], "Points":[{"x","y"}]}.
 */
public class WellPlatePattern {
	private final String name;
	private final List<String> wells = new ArrayList<>();
	private final List<PointDouble> points = new ArrayList<>();

	public WellPlatePattern(JSONObject json) throws JSONException {
		name = json.getString("Name");
		JSONArray wellArray = json.optJSONArray("Wells", new JSONArray());
		for (int i = 0; i < wellArray.length(); i++)
			wells.add(wellArray.getString(i));
		JSONArray pointArray = json.optJSONArray("Points", new JSONArray());
		for (int i = 0; i < pointArray.length(); i++)
			points.add(new PointDouble(pointArray.getJSONObject(i)));
	}

	public String getName() { return name; }
	public List<String> getWells() { return wells; }
	public List<PointDouble> getPoints() { return points; }

	@Override
	public String toString() {
		return name;
	}
}
