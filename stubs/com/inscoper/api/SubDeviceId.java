// Stand-in for the controller box's API (a simulated controller): identifier of a sub-device (device id, sub-device id).
package com.inscoper.api;

import java.util.Objects;

public class SubDeviceId {
	private final String deviceId;
	private final String subDeviceId;

	public SubDeviceId(String deviceId, String subDeviceId) {
		this.deviceId = deviceId;
		this.subDeviceId = subDeviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSubDeviceId() {
		return subDeviceId;
	}

	public String getName() {
		return deviceId + "-" + subDeviceId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SubDeviceId id && Objects.equals(deviceId, id.deviceId) && Objects.equals(subDeviceId, id.subDeviceId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(deviceId, subDeviceId);
	}

	@Override
	public String toString() {
		return getName();
	}
}
