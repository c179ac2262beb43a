package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageIndex;

import com.inscoper.api.Status;

/**
 * One step of a recipe: its device status, the kind of image it takes, the index of that image in
 * the acquisition, the camera taking it and the image's position in that camera's stream.
 */
public class SimpleImageParameters implements ImageParameters {
	private final ImageType imageType;
	private final ImageIndex index;
	private final int subImageIdx;
	private final Status status;
	private String camera;
	private double exposure;
	private int cameraImageIdx;

	public SimpleImageParameters(ImageType imageType, ImageIndex index, int subImageIdx, Status status) {
		this.imageType = imageType;
		this.index = index;
		this.subImageIdx = subImageIdx;
		this.status = status;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	public ImageType getImageType() {
		return imageType;
	}

	public ImageIndex getIndex() {
		return index;
	}

	public int getSubImageIdx() {
		return subImageIdx;
	}

	public String getCamera() {
		return camera;
	}

	public double getExposure() {
		return exposure;
	}

	/**
	 * The camera name is also added to the tags, so the steps of a camera can be found by tag.
	 */
	public void setCamera(String camera, double exposure) {
		this.camera = camera;
		this.exposure = exposure;
		if (camera != null) {
			addTag(camera);
		}
	}

	public int getCameraImageIdx() {
		return cameraImageIdx;
	}

	public void setCameraImageIdx(int cameraImageIdx) {
		this.cameraImageIdx = cameraImageIdx;
	}
}
