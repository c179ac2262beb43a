/*
 * Holds the three names every camera shares and answers the name getters of Camera from them;
 * subclasses supply the rest of the interface.
 */
package basicElement.cameraManager;

/**
 * Names shared by every camera. The ROI group defaults to the camera name.
 */
public abstract class CameraBase implements Camera {

	private final String cameraName;
	private final String deviceName;
	private final String roiGroup;

	protected CameraBase(String cameraName, String deviceName, String roiGroup) {
		this.cameraName = cameraName;
		this.deviceName = deviceName;
		// A null ROI group falls back to the camera name, so cameras without a group each form
		// their own group.
		this.roiGroup = roiGroup != null ? roiGroup : cameraName;
	}

	@Override
	public String getCameraName() {
		return cameraName;
	}

	@Override
	public String getDeviceName() {
		return deviceName;
	}

	@Override
	public String getRoiGroup() {
		return roiGroup;
	}

	@Override
	public String toString() {
		return cameraName;
	}
}
