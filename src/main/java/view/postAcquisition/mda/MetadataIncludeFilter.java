/*
 * Reads a filter's name and its list of metadata key strings from a JSON object with "Name" and
 * "Keys". The name is also what toString returns, so the filter shows as its name wherever it is
 * turned into text.
 */
package view.postAcquisition.mda;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named choice of the image metadata keys to keep.
 */
public class MetadataIncludeFilter {
	private final String name;
	private final List<String> keys = new ArrayList<>();

	/**
	 * Throws a JSONException when "Name" or "Keys" is missing, so no half-built filter is
	 * returned.
	 */
	public MetadataIncludeFilter(JSONObject json) throws JSONException {
		this.name = json.getString("Name");
		JSONArray array = json.getJSONArray("Keys");
		for (int i = 0; i < array.length(); i++) {
			keys.add(array.getString(i));
		}
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
