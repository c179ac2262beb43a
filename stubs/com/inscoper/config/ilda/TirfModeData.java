// Stand-in for the configuration library's TirfModeData (the ILDA TIRF ring mode).
package com.inscoper.config.ilda;

import java.util.List;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

public class TirfModeData extends IldaModeData {
	private final SubDeviceId tirfAngleDeviceId;
	private final SubDeviceId tirfModeDeviceId;
	private final SubDeviceId penetrationDepthDeviceId;
	private final List<SubDeviceId> calibrationDiscriminants;

	public TirfModeData(JSONObject json) {
		super(json);
		tirfAngleDeviceId = ConfigJsonConverter.getSubDeviceId(json, "TirfAngleDeviceId");
		tirfModeDeviceId = ConfigJsonConverter.getSubDeviceId(json, "TirfModeDeviceId");
		penetrationDepthDeviceId = ConfigJsonConverter.getSubDeviceId(json, "PenetrationDepthDeviceId");
		calibrationDiscriminants = ConfigJsonConverter.getSubDeviceIds(json, "CalibrationDiscriminants");
	}

	public SubDeviceId getTirfAngleDeviceId() {
		return tirfAngleDeviceId;
	}

	public SubDeviceId getTirfModeDeviceId() {
		return tirfModeDeviceId;
	}

	public SubDeviceId getPenetrationDepthDeviceId() {
		return penetrationDepthDeviceId;
	}

	public List<SubDeviceId> getCalibrationDiscriminants() {
		return calibrationDiscriminants;
	}
}
