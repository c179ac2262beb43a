// Stand-in for the configuration library's DeviceDependencyParameters (target devices computed from an interpolator device).
package com.inscoper.config.iis.param;

import java.util.ArrayList;
import java.util.List;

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

	/** "Targets" lists sub-device ids; the interpolator is the only dependency. */
	protected DeviceDependencyParameters(JSONObject json) {
		name = json.getString("Name");
		interpolator = ConfigJsonConverter.getSubDeviceId(json, "Interpolator");
		targets = ConfigJsonConverter.getSubDeviceIds(json, "Targets");
		discriminantDevices = ConfigJsonConverter.getSubDeviceIds(json, "DiscriminantDevices");
		cameraDependant = json.optBoolean("CameraDependant");
		autoUpdateDeviceData = json.has("AutoUpdateDeviceData") ? new SwitcherDeviceData(json.getJSONObject("AutoUpdateDeviceData")) : null;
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

	public SwitcherDeviceData getAutoUpdateDeviceData() {
		return autoUpdateDeviceData;
	}

	/** The devices that show and edit the function of each target. */
	public List<Pair<SubDeviceId, DeviceData>> getAccessibleParametersPerTarget() {
		return new ArrayList<>();
	}
}
