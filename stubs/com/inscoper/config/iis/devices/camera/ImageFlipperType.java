// Stand-in for the configuration library's ImageFlipperType (flip or rotation of camera frames).
package com.inscoper.config.iis.devices.camera;

public enum ImageFlipperType {
	NO_FLIP, MIRROR_X, MIRROR_Y, ROTATION_180, ROTATION_90CLOCK, ROTATION_90TRIGO
}
