// Stand-in for the controller box's API (a simulated controller): a sub-device defined by the program; the bridge writes and reads it through these callbacks.
package com.inscoper.api;

public abstract class AbstractSubDevice {
	private final SubDeviceId subDeviceId;

	protected AbstractSubDevice(SubDeviceId subDeviceId) {
		this.subDeviceId = subDeviceId;
	}

	public SubDeviceId getSubDeviceId() {
		return subDeviceId;
	}

	public void setValue(UCharVector data) {
	}

	public void checkValue() {
	}

	public UCharVector getValue() {
		return new UCharVector();
	}
}
