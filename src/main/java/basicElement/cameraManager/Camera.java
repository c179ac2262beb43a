package basicElement.cameraManager;

import basicElement.device.Device;
import basicElement.deviceManager.DeviceManager;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.mda.postAcquisition.TaggedImage;

import com.inscoper.config.iis.devices.camera.CameraAcquisitionMode;

import java.util.List;

/**
 * A camera: its names, parameters and image buffer. The sub-image index selects a software crop of
 * the camera (an index without crop gives the full frame).
 */
public interface Camera {

	String getCameraName();

	/**
	 * @return the controller device of the camera, also the recipe tag naming it
	 */
	String getDeviceName();

	String getRoiGroup();

	/**
	 * @param freeRunning true when the camera runs on its own clock, false when the controller
	 *                    triggers each frame
	 */
	CameraAcquisitionMode getAcquisitionMode(boolean freeRunning);

	/**
	 * @return the exposure in µs
	 */
	double getExposure();

	/**
	 * @return the pixel size of the sensor in µm
	 */
	double getPixelSize();

	Device getBinningDevice();

	DeviceManager getDeviceManager();

	List<ImageFlipper> getImageFlippers();

	void clearBuffers() throws CameraDriverException;

	int getRemainingImageCount(int subImageIdx);

	/**
	 * @return the newest frame; older frames are dropped
	 */
	TaggedImage getLastTaggedImage(int subImageIdx);

	/**
	 * @return the oldest frame, or null when the buffer is empty
	 */
	TaggedImage popNextTaggedImage(int subImageIdx);

	/**
	 * Waits for the oldest frame; ends with InterruptedException when the thread is interrupted.
	 */
	TaggedImage popNextTaggedImageBlocking(int subImageIdx) throws CameraDriverException, InterruptedException;
}
