/*
 * Carries one parameter between the extractor, saved JSON and any editor. The JSON constructor
 * reads the name, type, editability and options but no value. fromJson adds the saved Value
 * converted by toValue for that type, and toJson writes values in forms that toValue reads back.
 */
package utils.python;

import com.inscoper.api.SubDeviceId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A typed parameter of a Python function and its value (the default value of the script, or the
 * value chosen by the user). ENUMERATE and LIST_ENUMERATE choose among the options.
 */
public class PythonParameter {
	private final String name;
	private final PythonParamType type;
	private final Object defaultValue;
	private final boolean editable;
	private final List<String> options;

	public PythonParameter(String name, PythonParamType type, Object defaultValue, boolean editable, List<String> options) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
		this.editable = editable;
		this.options = options;
	}

	public PythonParameter(JSONObject json) throws JSONException {
		// A missing Type gives null and a missing Editable gives true. An unknown type name makes
		// valueOf throw IllegalArgumentException.
		this(json.getString("Name"), json.has("Type") ? PythonParamType.valueOf(json.getString("Type")) : null, null,
			json.optBoolean("Editable", true), toStrings(json.optJSONArray("Options")));
	}

	public String getName() {
		return name;
	}

	public PythonParamType getType() {
		return type;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public boolean isEditable() {
		return editable;
	}

	public List<String> getOptions() {
		return options;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Name", name);
		if (type != null)
			json.put("Type", type.name());
		json.put("Editable", editable);
		json.put("Options", new JSONArray(options));
		// A SubDeviceId is stored as an object with DeviceId and SubDeviceId, a list as an array,
		// other values directly, and a null value not at all.
		if (defaultValue instanceof SubDeviceId id)
			json.put("Value", new JSONObject().put("DeviceId", id.getDeviceId()).put("SubDeviceId", id.getSubDeviceId()));
		else if (defaultValue instanceof List<?> list)
			json.put("Value", new JSONArray(list));
		else
			json.putOpt("Value", defaultValue);
		return json;
	}

	/** Reads the parameter with its saved value. */
	public static PythonParameter fromJson(JSONObject json) throws JSONException {
		PythonParameter param = new PythonParameter(json);
		return new PythonParameter(param.name, param.type, toValue(param.type, json.opt("Value")), param.editable, param.options);
	}

	/**
	 * The value of the type from its JSON or script form (number, text, boolean, list, or for a
	 * sub-device {"DeviceId","SubDeviceId"} or "device-subDevice"); null when it does not convert.
	 */
	public static Object toValue(PythonParamType type, Object raw) {
		// JSONObject.NULL, the JSON null, counts as absent, like a missing type.
		if (raw == null || raw == JSONObject.NULL || type == null)
			return null;
		try {
			// Any conversion error, such as Integer.parseInt on "1.5", is caught and gives null. A
			// Number is narrowed directly, so 1.9 as INT gives 1.
			return switch (type) {
			case FLOAT -> raw instanceof Number n ? n.doubleValue() : Double.parseDouble(raw.toString());
			case INT -> raw instanceof Number n ? n.intValue() : Integer.parseInt(raw.toString());
			case BOOL -> raw instanceof Boolean b ? b : Boolean.parseBoolean(raw.toString());
			case SUBDEVICEID -> {
				if (raw instanceof JSONObject id)
					yield new SubDeviceId(id.getString("DeviceId"), id.getString("SubDeviceId"));
				// Text splits at its first '-': "cam-0" gives device cam and sub-device 0, and
				// text without a '-' gives null.
				int sep = raw.toString().indexOf('-');
				yield sep < 0 ? null : new SubDeviceId(raw.toString().substring(0, sep), raw.toString().substring(sep + 1));
			}
			// A single value becomes a one-element list. STR, PATH, CHANNEL and ENUMERATE fall to
			// the default branch and keep the value as text.
			case LIST_ENUMERATE -> raw instanceof JSONArray array ? toStrings(array)
				: raw instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of(raw.toString());
			default -> raw.toString();
			};
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static List<String> toStrings(JSONArray array) {
		List<String> res = new ArrayList<>();
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				res.add(array.getString(i));
		return res;
	}
}
