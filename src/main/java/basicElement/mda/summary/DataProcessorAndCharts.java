package basicElement.mda.summary;

import java.io.File;

import org.json.JSONObject;

/**
 * A saved processing of acquired images with its charts, read from a JSON file; the files it
 * refers to are in its resource folder.
 */
public class DataProcessorAndCharts {
	private final String name;
	private final JSONObject json;
	private final File resourceDir;

	public DataProcessorAndCharts(JSONObject json, File resourceDir) {
		this.json = json;
		this.resourceDir = resourceDir;
		this.name = json.optString("Name", resourceDir.getName());
	}

	public String getName() {
		return name;
	}

	public JSONObject getJson() {
		return json;
	}

	public File getResourceDir() {
		return resourceDir;
	}

	@Override
	public String toString() {
		return name;
	}
}
