// Stand-in for the configuration library's LinearDeltaDependencyParameter (target = targetRef + alpha * (interpolator - interpolatorRef)).
package com.inscoper.config.iis.param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.display.data.DeviceData;
import com.inscoper.config.iis.display.data.NumberDeviceData;
import com.inscoper.utils.lang.Pair;

public class LinearDeltaDependencyParameter extends DeviceDependencyParameters {
	/** Per target: hardware name, then the alpha, target reference and interpolator reference device names. */
	private final Map<SubDeviceId, String[]> names = new HashMap<>();

	/** Each entry of "Targets" also names its HardwareName, AlphaName, TargetRefName and InterpolatorRefName. */
	public LinearDeltaDependencyParameter(JSONObject json) {
		super(json);
		for(int i = 0; i < json.getJSONArray("Targets").length(); i++) {
			JSONObject target = json.getJSONArray("Targets").getJSONObject(i);
			names.put(ConfigJsonConverter.createSubDeviceId(target), new String[] {target.getString("HardwareName"),
					target.getString("AlphaName"), target.getString("TargetRefName"), target.getString("InterpolatorRefName")});
		}
	}

	@Override
	public <R> R visit(DeviceDependencyParamVisitor<R> visitor) {
		return visitor.visitLinearDelta(this);
	}

	public String getHardwareName(SubDeviceId target) {
		return names.get(target)[0];
	}

	public String getAlphaName(SubDeviceId target) {
		return names.get(target)[1];
	}

	public String getTargetRefName(SubDeviceId target) {
		return names.get(target)[2];
	}

	public String getInterpolatorRefName(SubDeviceId target) {
		return names.get(target)[3];
	}

	/** Alpha, target reference and interpolator reference of each target, as free number devices of its hardware. */
	@Override
	public List<Pair<SubDeviceId, DeviceData>> getAccessibleParametersPerTarget() {
		List<Pair<SubDeviceId, DeviceData>> list = new ArrayList<>();
		for(SubDeviceId target : getTargets()) {
			for(int i = 1; i < 4; i++) {
				NumberDeviceData data = new NumberDeviceData();
				data.setSubDeviceId(getHardwareName(target), names.get(target)[i]);
				data.setDisplayedName(names.get(target)[i]);
				data.setCategory(getHardwareName(target));
				data.setStep(1e-6);
				list.add(new Pair<>(target, data));
			}
		}
		return list;
	}
}
