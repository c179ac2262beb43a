/*
 * Holds the background rectangle as four integers, by default a 1 × 1 square at the origin, builds
 * a RoiSubtractProcessor from them, and saves them as a four-number "Roi" array.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.RoiSubtractProcessor;

import org.json.JSONArray;
import org.json.JSONObject;

/** "Roi": the background rectangle [x, y, width, height] in pixels. */
public class RoiSubtractProcessorGenerator extends DataProcessorGenerator<RoiSubtractProcessor> {
	private int[] roi = { 0, 0, 1, 1 };

	public RoiSubtractProcessorGenerator() {
		super(DataProcessorType.SUBTRACT_BACKGROUND);
	}

	@Override
	public RoiSubtractProcessor generate() {
		return new RoiSubtractProcessor(roi[0], roi[1], roi[2], roi[3]);
	}

	@Override
	public JSONObject getParams() {
		return new JSONObject().put("Roi", new JSONArray(roi));
	}

	@Override
	public void setParams(JSONObject params) {
		JSONArray array = params.getJSONArray("Roi");
		// Only the first four entries are read; an array with fewer throws a JSONException, and
		// because roi is replaced in one assignment the old rectangle stays.
		roi = new int[] { array.getInt(0), array.getInt(1), array.getInt(2), array.getInt(3) };
	}
}
