/*
 * Holds a mutable real 2D point with JSON conversion, value equality and a hash built from the
 * same two coordinates.
 */
package basicElement.roi;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Real point, written to JSON as {"x":..,"y":..}.
 */
public class PointDouble implements Serializable {

	private static final long serialVersionUID = 1L;

	public double x;
	public double y;

	public PointDouble(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public PointDouble(JSONObject json) {
		// Throws JSONException when x or y is missing.
		this(json.getDouble("x"), json.getDouble("y"));
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("x", x);
		json.put("y", y);
		return json;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void set(PointDouble p) {
		this.x = p.x;
		this.y = p.y;
	}

	@Override
	public boolean equals(Object obj) {
		// Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, matching
		// Double.hashCode, so equal points hash alike.
		return obj instanceof PointDouble p && Double.compare(p.x, x) == 0 && Double.compare(p.y, y) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
