package basicElement.mda.summary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Python script offered as an acquisition step: its name, the script file and the function to
 * call.
 */
public class PythonScriptAcquisitionModifierTemplate {
	private final String name;
	private final String scriptPath;
	private final String functionName;

	public PythonScriptAcquisitionModifierTemplate(JSONObject json) throws JSONException {
		this.name = json.getString("Name");
		this.scriptPath = json.getString("Script");
		this.functionName = json.optString("Function", null);
	}

	public String getName() {
		return name;
	}

	public String getScriptPath() {
		return scriptPath;
	}

	public String getFunctionName() {
		return functionName;
	}

	@Override
	public String toString() {
		return name;
	}
}
