/*
 * Maps each objective's device value to its name, magnification, numerical aperture and immersion,
 * read and written as one JSON array under Objectives. Each array element carries its key in
 * Objective beside the metadata fields. getMetadatas returns the live map, so callers add or
 * change entries through it.
 */
package basicElement.displaySettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metadata of each objective, keyed by the value the objectives device takes for it.
 */
public class ObjectiveMetadatas {
	/**
	 * Keys keep the JSON type they were read with, so the number 1 and the string "1" are
	 * different objectives.
	 */
	private final Map<Object, ObjectiveMetadata> metadatas = new HashMap<>();

	public ObjectiveMetadatas() {
	}

	/** {"Objectives":[{"Objective": device value, "Name", "Magnification", "NumericalAperture", "Immersion"}]} */
	public ObjectiveMetadatas(JSONObject json) throws JSONException {
		// A missing Objectives array leaves the map empty instead of failing.
		JSONArray array = json.optJSONArray("Objectives");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject elem = array.getJSONObject(i);
			// get throws JSONException when an element has no Objective; a repeated key keeps the
			// last element read.
			metadatas.put(elem.get("Objective"), new ObjectiveMetadata(elem));
		}
	}

	public Map<Object, ObjectiveMetadata> getMetadatas() {
		return metadatas;
	}

	public JSONObject toJson() throws JSONException {
		JSONArray array = new JSONArray();
		for (Map.Entry<Object, ObjectiveMetadata> entry : metadatas.entrySet())
			array.put(entry.getValue().toJson().put("Objective", entry.getKey()));
		return new JSONObject().put("Objectives", array);
	}

	public static class ObjectiveMetadata {
		private final String name;
		private final double magnification;
		private final double numericalAperture;
		private final String immersion;

		public ObjectiveMetadata(JSONObject json) throws JSONException {
			name = json.optString("Name", null);
			// An absent or non-numeric value becomes NaN, which toJson then leaves out.
			magnification = json.optDouble("Magnification");
			numericalAperture = json.optDouble("NumericalAperture");
			immersion = json.optString("Immersion", null);
		}

		public String getName() { return name; }
		public double getMagnification() { return magnification; }
		public double getNumericalAperture() { return numericalAperture; }
		public String getImmersion() { return immersion; }

		/** The known fields, as they are written in image metadata. */
		public JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			// With org.json, putting a null name removes the key instead of writing null.
			json.put("Name", name);
			// Keeps NaN and infinite values out of the written JSON, since org.json rejects
			// non-finite doubles.
			if (Double.isFinite(magnification))
				json.put("Magnification", magnification);
			if (Double.isFinite(numericalAperture))
				json.put("NumericalAperture", numericalAperture);
			json.put("Immersion", immersion);
			return json;
		}
	}
}
