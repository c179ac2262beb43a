/*
 * Holds the list of camera names kept, builds a CameraFilterProcessor from it, and converts it to
 * and from the JSON array.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.CameraFilterProcessor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** "Cameras": the names of the cameras kept. */
public class CameraFilterProcessorGenerator extends DataProcessorGenerator<CameraFilterProcessor> {
	private List<String> cameras = List.of();

	public CameraFilterProcessorGenerator() {
		super(DataProcessorType.CAMERA_FILTER);
	}

	@Override
	public CameraFilterProcessor generate() {
		return new CameraFilterProcessor(cameras);
	}

	@Override
	public JSONObject getParams() {
		return new JSONObject().put("Cameras", new JSONArray(cameras));
	}

	@Override
	public void setParams(JSONObject params) {
		// The list is replaced rather than extended, and each array entry is taken through
		// toString. A missing key makes getJSONArray throw.
		List<String> list = new ArrayList<>();
		params.getJSONArray("Cameras").forEach(name -> list.add(name.toString()));
		cameras = list;
	}
}
