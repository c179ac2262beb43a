// Stand-in for the configuration library's SPARQ settings (the sub-device holding the target thickness).
package com.inscoper.config.iis;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

public class SparqData {
	private final SubDeviceId targetThicknessDeviceId;

	public SparqData(JSONObject json) {
		targetThicknessDeviceId = ConfigJsonConverter.getSubDeviceId(json, "TargetThicknessDeviceId");
	}

	public SubDeviceId getTargetThicknessDeviceId() {
		return targetThicknessDeviceId;
	}
}
