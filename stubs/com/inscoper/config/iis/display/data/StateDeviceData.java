// Stand-in for the configuration library's StateDeviceData (a sub-device with a list of values).
package com.inscoper.config.iis.display.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.display.StateDisplayType;
import com.inscoper.utils.json.JsonConvertible;

public class StateDeviceData extends DeviceData {
	private List<String> values = new ArrayList<>();
	private List<String> displayValues = new ArrayList<>();
	private StateDisplayType displayType;
	private List<Map<String, Object>> metadatas = new ArrayList<>();

	public StateDeviceData() {
	}

	/** The display values default to the values; metadata entry i describes value i. */
	public StateDeviceData(JSONObject json) {
		super(json);
		values = ConfigJsonConverter.getStrings(json, "Values");
		displayValues = json.has("DisplayValues") ? ConfigJsonConverter.getStrings(json, "DisplayValues") : new ArrayList<>(values);
		if(json.has("DisplayType")) {
			displayType = StateDisplayType.valueOf(json.getString("DisplayType"));
		}
		metadatas = JsonConvertible.getList(json.optJSONArray("Metadatas"), JSONObject::toMap);
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return visitor.visit(this);
	}

	public List<String> getValues() {
		return values;
	}

	public List<String> getDisplayValues() {
		return displayValues;
	}

	public StateDisplayType getDisplayType() {
		return displayType;
	}

	public List<Map<String, Object>> getMetadatas() {
		return metadatas;
	}
}
