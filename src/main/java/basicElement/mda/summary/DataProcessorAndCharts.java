package basicElement.mda.summary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;

/**
 * A saved processing of acquired images with its charts, read from a JSON file; the files it
 * refers to are in its resource folder.
 */
public class DataProcessorAndCharts {
	private final String name;
	private final JSONObject json;

	public DataProcessorAndCharts(JSONObject json, File resourceDir) {
		this.json = json;
		this.name = json.optString("Name", resourceDir.getName());
	}

	public String getName() {
		return name;
	}

	/**
	 * The processing chain, "Processors": [{"Type": kind, "Params": {...}}, ...], applied in turn; a
	 * processor that cannot be read is an ERROR one.
	 */
	public List<DataProcessorGenerator<?>> getProcessors() {
		List<DataProcessorGenerator<?>> res = new ArrayList<>();
		JSONArray processors = json.optJSONArray("Processors", new JSONArray());
		for (int i = 0; i < processors.length(); i++) {
			res.add(DataProcessorGenerator.fromJson(processors.getJSONObject(i)));
		}
		return res;
	}

	@Override
	public String toString() {
		return name;
	}
}
