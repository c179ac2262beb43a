// Stand-in for the configuration library's ConstantRoisModeData (an ILDA mode that always scans the same named ROIs).
package com.inscoper.config.ilda;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConstantRoisModeData extends IldaModeData {
	private final Map<String, JSONObject> rois = new LinkedHashMap<>();

	/** "Rois" maps each ROI name to the ROI's own JSON. */
	public ConstantRoisModeData(JSONObject json) {
		super(json);
		JSONObject roisJson = json.optJSONObject("Rois", new JSONObject());
		for(String name : roisJson.keySet()) {
			rois.put(name, roisJson.getJSONObject(name));
		}
	}

	public Map<String, JSONObject> getRois() {
		return rois;
	}
}
