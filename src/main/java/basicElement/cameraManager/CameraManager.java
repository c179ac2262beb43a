package basicElement.cameraManager;

import basicElement.device.CameraDevice;
import basicElement.device.EventDeviceDispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The cameras of the configuration, looked up by camera name or by controller device name.
 */
public class CameraManager {

	private volatile List<CameraDevice> cameras = Collections.emptyList();

	public CameraManager(EventDeviceDispatcher eventDispatcher) {
	}

	public void setCameras(List<CameraDevice> cameras) {
		this.cameras = Collections.unmodifiableList(new ArrayList<>(cameras));
	}

	public Collection<CameraDevice> getAllCameras() {
		return cameras;
	}

	/**
	 * @return null for a null or unknown name
	 */
	public CameraDevice getCameraDevice(String cameraName) {
		for (CameraDevice camera : cameras) {
			if (camera.getCameraName().equals(cameraName)) {
				return camera;
			}
		}
		return null;
	}

	public CameraDevice getCameraByDeviceId(String deviceName) {
		for (CameraDevice camera : cameras) {
			if (camera.getDeviceName().equals(deviceName)) {
				return camera;
			}
		}
		return null;
	}

	/**
	 * @return the camera whose controller device is this hardware, or null
	 */
	public Camera getCamera(String hardware) {
		return getCameraByDeviceId(hardware);
	}
}
