/*
 * Holds one Python function as a name and typed parameters. It is built either by the script
 * extractor or from saved JSON, and toJson writes it back. Only the name and parameters reach the
 * JSON, so the documentation and return type come back null after a save and reload.
 */
package utils.python;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A function of a Python script: its name, its parameters, and the documentation and return type
 * the script declares (null when unknown).
 */
public class PythonFunction {
	private final String name;
	private final List<PythonParameter> parameters;
	private final String documentation;
	private final String returnType;

	public PythonFunction(String name, List<PythonParameter> parameters, String documentation, String returnType) {
		this.name = name;
		this.parameters = parameters;
		this.documentation = documentation;
		this.returnType = returnType;
	}

	public PythonFunction(JSONObject json) throws JSONException {
		this.name = json.getString("Name");
		this.parameters = new ArrayList<>();
		JSONArray params = json.optJSONArray("Parameters");
		// A missing Parameters array gives an empty list. Each entry is read with its saved value
		// through PythonParameter.fromJson.
		for (int i = 0; params != null && i < params.length(); i++)
			parameters.add(PythonParameter.fromJson(params.getJSONObject(i)));
		this.documentation = null;
		this.returnType = null;
	}

	public String getName() {
		return name;
	}

	public List<PythonParameter> getParameters() {
		return parameters;
	}

	public JSONObject toJson() throws JSONException {
		JSONArray params = new JSONArray();
		for (PythonParameter param : parameters)
			params.put(param.toJson());
		return new JSONObject().put("Name", name).put("Parameters", params);
	}
}
