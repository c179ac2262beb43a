// Stand-in for the controller box's API (a simulated controller): one device of the controller's device file.
package com.inscoper.api;

import java.util.ArrayList;
import java.util.List;

public class DeviceConfig {
	private final String id;
	private final List<SubDeviceConfig> subDevices = new ArrayList<>();

	public DeviceConfig(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public List<SubDeviceConfig> getSubDeviceConfigList() {
		return subDevices;
	}
}
