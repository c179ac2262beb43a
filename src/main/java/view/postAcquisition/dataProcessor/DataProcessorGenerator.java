package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the processors of one kind with its parameters, which are saved in processing chains as
 * {"Type": kind, "Params": {...}}.
 */
public abstract class DataProcessorGenerator<P extends DataProcessor> {
	private final DataProcessorType type;

	protected DataProcessorGenerator(DataProcessorType type) {
		this.type = type;
	}

	public DataProcessorType getType() {
		return type;
	}

	public abstract P generate();

	/** The parameters; none by default. */
	public JSONObject getParams() {
		return new JSONObject();
	}

	public void setParams(JSONObject params) throws JSONException {
	}

	/** Editor of the parameters, null when there are none. */
	public DataProcessorParamEditor<JSONObject> createEditor() {
		JSONObject params = getParams();
		return params.isEmpty() ? null : new JsonParamEditor(params);
	}

	public JSONObject toJson() {
		return new JSONObject().put("Type", type.name()).put("Params", getParams());
	}

	/** A saved generator; an unknown or unavailable kind, or unreadable parameters, give an ERROR generator. */
	public static DataProcessorGenerator<?> fromJson(JSONObject json) {
		try {
			DataProcessorType type = DataProcessorType.valueOf(json.getString("Type"));
			if (!type.isOptionAvailable())
				return new ErrorProcessorGenerator(type + " is not available");
			DataProcessorGenerator<?> generator = type.getDataProcessorGenerator();
			generator.setParams(json.optJSONObject("Params", new JSONObject()));
			return generator;
		} catch (RuntimeException e) {
			return new ErrorProcessorGenerator(e.getMessage());
		}
	}
}
