// Stand-in for the configuration library's DeviceDataVisitor (one method per kind of device data).
package com.inscoper.config.iis.display.data;

public interface DeviceDataVisitor<T> {
	T visit(NumberDeviceData data);

	T visit(StateDeviceData data);

	T visit(StringDeviceData data);

	T visit(SwitcherDeviceData data);

	T visit(ButtonDeviceData data);

	T visit(VoidDeviceData data);
}
