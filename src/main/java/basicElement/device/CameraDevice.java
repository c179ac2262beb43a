/*
 * Wraps the controller's camera of the same device name, looked up anew through the bridge on each
 * call, and turns its raw frames into TaggedImages. The three read paths (last, next, blocking
 * next) all go through toTaggedImage. That method crops the pixel array to the software crop of
 * the given sub-image index when it is enabled. It then tags the camera name, size, pixel type,
 * image number, elapsed time and binning. Exposure and binning come from sub-devices found by id
 * in AllDevices. lastImage is shared by clearBuffers and getLastTaggedImage, both synchronized on
 * the instance.
 */
package basicElement.device;

import basicElement.cameraManager.CameraBase;
import basicElement.cameraManager.CameraDriverException;
import basicElement.deviceManager.DeviceManager;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.TaggedImage;

import com.inscoper.api.CameraImage;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.devices.camera.CameraAcquisitionMode;
import com.inscoper.config.iis.devices.camera.CameraData;
import com.inscoper.utils.number.parser.NumberParser;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A camera of the configuration, on top of the controller's camera of the same device name. Its
 * frames become TaggedImages tagged with the camera name, size, pixel type, image number, elapsed
 * time and binning. The sub-image index applies the software crop of that index when enabled.
 */
public class CameraDevice extends CameraBase {

	private final CameraData cameraData;
	private final DeviceManager deviceManager;
	private final List<ImageFlipper> imageFlippers;
	private final List<SoftwareCropSubDevices> softwareCrops = new ArrayList<>();
	/**
	 * Last frame handed out by getLastTaggedImage, replayed when the controller has no newer one;
	 * reset by clearBuffers.
	 */
	private TaggedImage lastImage;

	public CameraDevice(CameraData cameraData, DeviceManager deviceManager, EventDeviceDispatcher eventDispatcher) {
		super(cameraData.getName(), cameraData.getDeviceId(), cameraData.getRoiGroup());
		this.cameraData = cameraData;
		this.deviceManager = deviceManager;
		// Each configured flipper entry is resolved to its ImageFlipper once; the list built by
		// toList() cannot be modified.
		this.imageFlippers = cameraData.getImageFlippers().stream().map(ImageFlipper::getFlipper).toList();
		// One crop group per configured crop; its position in the list is the sub-image index that
		// toTaggedImage looks up.
		for (int i = 0; i < cameraData.getSoftwareCropNumber(); i++) {
			softwareCrops.add(new SoftwareCropSubDevices(this, i));
		}
	}

	/**
	 * The controller's camera exists once the controller has loaded its device file.
	 */
	private com.inscoper.api.Camera getApiCamera() {
		return InscoperDeviceManagerV2.getBridge().getCamera(getDeviceName());
	}

	public List<Device> getSoftwareCropSubDevices() {
		// Five devices per crop in the order enabled, x, y, width, height; two crops give ten
		// devices.
		List<Device> devices = new ArrayList<>();
		for (SoftwareCropSubDevices crop : softwareCrops) {
			devices.add(crop.getEnabled());
			devices.add(crop.getX());
			devices.add(crop.getY());
			devices.add(crop.getWidth());
			devices.add(crop.getHeight());
		}
		return devices;
	}

	public SubDeviceId getTriggerLevelSubDeviceId() {
		return cameraData.getTriggerLevelSubDeviceId();
	}

	public SubDeviceId getTriggerEdgeSubDeviceId() {
		return cameraData.getTriggerEdgeSubDeviceId();
	}

	/**
	 * False for the camera parameters that need the sequence to be restarted.
	 */
	public boolean isAccessibleInSequence(SubDeviceId id) {
		return !cameraData.getNotAccessibleInSequence().contains(id);
	}

	@Override
	public CameraAcquisitionMode getAcquisitionMode(boolean freeRunning) {
		// Free-running cameras use their internal clock; otherwise the camera waits for the
		// controller's external trigger.
		return freeRunning ? CameraAcquisitionMode.INTERNAL : CameraAcquisitionMode.EXTERNAL_NO_PARAM;
	}

	/**
	 * The exposure device holds firmware time values, in µs. 0 without exposure device.
	 */
	@Override
	public double getExposure() {
		Device exposure = AllDevices.getDevice(cameraData.getExposureSubDeviceId());
		// A missing exposure device and an unset value both give 0.
		Number value = exposure == null ? null : exposure.getNumberValue();
		return value == null ? 0 : value.doubleValue();
	}

	public SubDeviceId getExposureSubDeviceId() {
		return cameraData.getExposureSubDeviceId();
	}

	@Override
	public double getPixelSize() {
		return cameraData.getPixelSize();
	}

	@Override
	public Device getBinningDevice() {
		return AllDevices.getDevice(cameraData.getBinningSubDeviceId());
	}

	@Override
	public DeviceManager getDeviceManager() {
		return deviceManager;
	}

	@Override
	public List<ImageFlipper> getImageFlippers() {
		return imageFlippers;
	}

	@Override
	public synchronized void clearBuffers() throws CameraDriverException {
		// The cached frame is dropped even when the controller camera is not loaded, so
		// getLastTaggedImage returns null until a new frame arrives.
		lastImage = null;
		com.inscoper.api.Camera camera = getApiCamera();
		if (camera != null) {
			camera.clearBuffer();
		}
	}

	@Override
	public int getRemainingImageCount(int subImageIdx) {
		com.inscoper.api.Camera camera = getApiCamera();
		// The count is the same for every sub-image index, since all crops are cut from the same
		// controller frames.
		return camera == null ? 0 : camera.getRemainingImageCount();
	}

	/**
	 * Without a new frame, the last frame given is given again.
	 */
	@Override
	public synchronized TaggedImage getLastTaggedImage(int subImageIdx) {
		com.inscoper.api.Camera camera = getApiCamera();
		CameraImage image = camera == null ? null : camera.getLastImage();
		if (image != null) {
			lastImage = toTaggedImage(image, subImageIdx);
		}
		return lastImage;
	}

	@Override
	public TaggedImage popNextTaggedImage(int subImageIdx) {
		com.inscoper.api.Camera camera = getApiCamera();
		CameraImage image = camera == null ? null : camera.popNextImage();
		return image == null ? null : toTaggedImage(image, subImageIdx);
	}

	@Override
	public TaggedImage popNextTaggedImageBlocking(int subImageIdx) throws CameraDriverException, InterruptedException {
		com.inscoper.api.Camera camera = getApiCamera();
		// Unlike the non-blocking paths, a camera not yet loaded by the controller is an error
		// here rather than a null result.
		if (camera == null) {
			throw new CameraDriverException("Camera not loaded by the controller : " + getDeviceName());
		}
		return toTaggedImage(camera.popNextImage(0), subImageIdx);
	}

	private TaggedImage toTaggedImage(CameraImage image, int subImageIdx) {
		Object pixels = image.getPixels();
		int width = image.getWidth();
		int height = image.getHeight();
		// Indices out of range, including negative ones, leave the frame uncropped.
		SoftwareCropSubDevices crop = subImageIdx >= 0 && subImageIdx < softwareCrops.size() ? softwareCrops.get(subImageIdx) : null;
		if (crop != null && crop.getEnabled().getBooleanValue()) {
			// Crop values are fractions of the frame. Example: width 2048, x 0.25 and width
			// fraction 0.5 give x = 512 and w = min(2048 - 512, 1024) = 1024.
			int x = (int) (fraction(crop.getX()) * width);
			int y = (int) (fraction(crop.getY()) * height);
			// The min keeps the crop inside the frame: on 2048 pixels, x 0.75 with width fraction
			// 0.5 gives w = min(512, 1024) = 512.
			int w = Math.min(width - x, (int) Math.round(fraction(crop.getWidth()) * width));
			int h = Math.min(height - y, (int) Math.round(fraction(crop.getHeight()) * height));
			// A zero-size crop, for example x at 1.0, keeps the full frame rather than producing
			// an empty array.
			if (w > 0 && h > 0) {
				// The new array has the same primitive component type as the driver's array, so
				// the pixel type is kept.
				Object cropped = Array.newInstance(pixels.getClass().getComponentType(), w * h);
				for (int row = 0; row < h; row++) {
					// Row-major copy: row r of the crop starts at (y + r) * width + x in the
					// source, with the full frame width as stride.
					System.arraycopy(pixels, (y + row) * width + x, cropped, row * w, w);
				}
				pixels = cropped;
				width = w;
				height = h;
			}
		}
		Map<String, Object> cameraTags = image.getMetadata();
		JSONObject tags = new JSONObject();
		MMTags.setCamera(tags, getCameraName());
		MMTags.setWidth(tags, width);
		MMTags.setHeight(tags, height);
		MMTags.setPixelType(tags, image.getBytesPerPixel(), image.getBitDepth());
		// The controller metadata must carry ImageNumber and ElapsedTime-ms as numbers; if either
		// key is missing, this line throws a NullPointerException.
		MMTags.setImageNumber(tags, ((Number) cameraTags.get("ImageNumber")).intValue());
		MMTags.setElapsedTime(tags, ((Number) cameraTags.get("ElapsedTime-ms")).doubleValue());
		Device binning = getBinningDevice();
		// Binning is tagged only when the device exists and has a value; the first integer parsed
		// from its text is used.
		if (binning != null && binning.getStringValue() != null) {
			MMTags.setBinning(tags, NumberParser.parseFirstInt(binning.getStringValue()));
		}
		return new TaggedImage(pixels, tags);
	}

	/**
	 * Reads a crop value as a fraction clamped to [0, 1], with an unset value counting as 0: 1.3
	 * gives 1 and -0.2 gives 0.
	 */
	private static double fraction(NumberDevice device) {
		Number value = device.getNumberValue();
		return value == null ? 0 : Math.max(0, Math.min(1, value.doubleValue()));
	}
}
