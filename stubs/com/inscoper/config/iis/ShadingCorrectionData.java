// Stand-in for the configuration library's ShadingCorrectionData (the devices its calibrations are discriminated by).
package com.inscoper.config.iis;

import java.util.List;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

public class ShadingCorrectionData {
	private final List<SubDeviceId> discriminants;

	public ShadingCorrectionData(JSONObject json) {
		discriminants = ConfigJsonConverter.getSubDeviceIds(json, "Discriminants");
	}

	public List<SubDeviceId> getDiscriminants() {
		return discriminants;
	}
}
