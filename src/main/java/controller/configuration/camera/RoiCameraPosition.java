package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.roi.RoiData;

import java.util.Objects;

/**
 * A ROI placed on the images of one camera (null: on every camera), optionally on one image index.
 */
public class RoiCameraPosition {

	private final String camera;
	private final RoiData roi;
	private final ImageIndex imageIndex;

	public RoiCameraPosition(String camera, RoiData roi, ImageIndex imageIndex) {
		this.camera = camera;
		this.roi = roi;
		this.imageIndex = imageIndex;
	}

	public String getCamera() {
		return camera;
	}

	public RoiData getRoi() {
		return roi;
	}

	public ImageIndex getImageIndex() {
		return imageIndex;
	}

	/**
	 * True when the displayer shows every camera, or when both cameras are the same or share their
	 * ROI group.
	 */
	public static boolean isIndexOk(String displayerCamera, String imageCamera) {
		if (displayerCamera == null || displayerCamera.equals(imageCamera)) {
			return true;
		}
		return imageCamera != null && getRoiGroup(displayerCamera).equals(getRoiGroup(imageCamera));
	}

	private static String getRoiGroup(String cameraName) {
		Camera camera = AllDevices.getCamera(cameraName);
		return camera != null && camera.getRoiGroup() != null ? camera.getRoiGroup() : cameraName;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RoiCameraPosition other && Objects.equals(camera, other.camera) && Objects.equals(roi, other.roi)
				&& Objects.equals(imageIndex, other.imageIndex);
	}

	@Override
	public int hashCode() {
		return Objects.hash(camera, roi, imageIndex);
	}
}
