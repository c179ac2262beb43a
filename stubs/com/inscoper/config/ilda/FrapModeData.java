// Stand-in for the configuration library's FrapModeData (the ILDA FRAP mode).
package com.inscoper.config.ilda;

import java.util.List;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

public class FrapModeData extends IldaModeData {
	private final List<SubDeviceId> calibrationDiscriminants;
	private final SubDeviceId firePreviewId;

	public FrapModeData(JSONObject json) {
		super(json);
		calibrationDiscriminants = ConfigJsonConverter.getSubDeviceIds(json, "CalibrationDiscriminants");
		firePreviewId = ConfigJsonConverter.getSubDeviceId(json, "FirePreviewId");
	}

	public List<SubDeviceId> getCalibrationDiscriminants() {
		return calibrationDiscriminants;
	}

	public SubDeviceId getFirePreviewId() {
		return firePreviewId;
	}
}
