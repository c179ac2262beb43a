package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras in use: every camera of the camera manager.
 */
public class CameraConfigurationCtrl {

	public static List<Camera> getCurrentCamera() {
		return new ArrayList<>(AllDevices.getCameraManager().getAllCameras());
	}

	public static List<String> getCurrentCameraName() {
		return getCurrentCamera().stream().map(Camera::getCameraName).toList();
	}
}
