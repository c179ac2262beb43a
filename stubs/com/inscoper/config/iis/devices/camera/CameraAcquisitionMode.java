// Stand-in for the configuration library's CameraAcquisitionMode (camera trigger mode).
package com.inscoper.config.iis.devices.camera;

public enum CameraAcquisitionMode {
	INTERNAL, EXTERNAL_NO_PARAM
}
