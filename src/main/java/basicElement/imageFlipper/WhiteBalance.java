/*
 * Holds three immutable channel gains and converts them to and from a JSON object keyed Red, Green
 * and Blue, so the output of toJson can be read back by the JSON constructor.
 */
package basicElement.imageFlipper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gains of the red, green and blue channels of a colour camera; 1 leaves a channel unchanged.
 */
public class WhiteBalance {
	private final double red;
	private final double green;
	private final double blue;

	public WhiteBalance(double red, double green, double blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public WhiteBalance(JSONObject json) throws JSONException {
		// All three keys are required; a missing or non-numeric one makes getDouble throw
		// JSONException.
		this(json.getDouble("Red"), json.getDouble("Green"), json.getDouble("Blue"));
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Red", red);
		json.put("Green", green);
		json.put("Blue", blue);
		return json;
	}

	public double getRed() {
		return red;
	}

	public double getGreen() {
		return green;
	}

	public double getBlue() {
		return blue;
	}
}
