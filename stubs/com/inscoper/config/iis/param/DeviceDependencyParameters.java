// Stand-in for the configuration library's DeviceDependencyParameters (target devices computed from an interpolator device).
package com.inscoper.config.iis.param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.display.data.DeviceData;
import com.inscoper.config.iis.display.data.SwitcherDeviceData;
import com.inscoper.utils.lang.Pair;

public abstract class DeviceDependencyParameters {
	private final String name;
	private final SubDeviceId interpolator;
	private final List<SubDeviceId> targets;
	private final List<SubDeviceId> discriminantDevices;
	private final boolean cameraDependant;
	private final SwitcherDeviceData autoUpdateDeviceData;
	private final Map<SubDeviceId, JSONObject> functions = new HashMap<>();

	/** "Targets" lists sub-device ids; the interpolator is the only dependency. */
	protected DeviceDependencyParameters(JSONObject json) {
		name = json.getString("Name");
		interpolator = ConfigJsonConverter.getSubDeviceId(json, "Interpolator");
		targets = ConfigJsonConverter.getSubDeviceIds(json, "Targets");
		discriminantDevices = ConfigJsonConverter.getSubDeviceIds(json, "DiscriminantDevices");
		cameraDependant = json.optBoolean("CameraDependant");
		autoUpdateDeviceData = json.has("AutoUpdateDeviceData") ? new SwitcherDeviceData(json.getJSONObject("AutoUpdateDeviceData")) : null;
		for(int i = 0; i < targets.size(); i++) {
			JSONObject function = json.getJSONArray("Targets").getJSONObject(i).optJSONObject("Function");
			if(function != null) {
				functions.put(targets.get(i), function);
			}
		}
	}

	public abstract <R> R visit(DeviceDependencyParamVisitor<R> visitor);

	public String getName() {
		return name;
	}

	public SubDeviceId getInterpolator() {
		return interpolator;
	}

	public List<SubDeviceId> getTargets() {
		return targets;
	}

	public List<SubDeviceId> getDependencies() {
		return List.of(interpolator);
	}

	public List<SubDeviceId> getDiscriminantDevices() {
		return discriminantDevices;
	}

	public boolean isCameraDependant() {
		return cameraDependant;
	}

	/** The configured function of a target (as its calibration stores it), used until one is calibrated; null when none. */
	public JSONObject getFunction(SubDeviceId target) {
		return functions.get(target);
	}

	public SwitcherDeviceData getAutoUpdateDeviceData() {
		return autoUpdateDeviceData;
	}

	/** The devices that show and edit the function of each target. */
	public List<Pair<SubDeviceId, DeviceData>> getAccessibleParametersPerTarget() {
		return new ArrayList<>();
	}
}
