// Stand-in for the controller box's API (a simulated controller): the devices read from the controller's device file.
package com.inscoper.api;

import java.util.ArrayList;
import java.util.List;

public class ConfigFile {
	private final List<DeviceConfig> devices = new ArrayList<>();

	public List<DeviceConfig> getDeviceList() {
		return devices;
	}
}
