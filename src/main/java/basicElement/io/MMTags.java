/*
 * Centralises the metadata key names and the typed getters and setters over an image's JSONObject
 * tags. Getters built on getInt, getDouble or getString throw JSONException when their key is
 * absent. Camera, binning, bit depth, mosaic calibration and axis instead fall back to a default
 * or to null. Pixel type and bit depth are linked: setPixelType writes both, and getBitDepth
 * derives a depth from the pixel type when none was written.
 */
package basicElement.io;

import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.displaySettings.ObjectiveMetadatas;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.SubDeviceId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names and reads/writes the keys of an image's metadata.
 */
public class MMTags {
	/**
	 * Key names used in the tags JSON; PixelMapFlipper rewrites the Width and Height entries
	 * through these accessors when a flip changes the image shape.
	 */
	public static final String CAMERA = "Camera";
	public static final String WIDTH = "Width";
	public static final String HEIGHT = "Height";
	public static final String PIXEL_TYPE = "PixelType";
	public static final String BIT_DEPTH = "BitDepth";
	public static final String IMAGE_NUMBER = "ImageNumber";
	public static final String ELAPSED_TIME_MS = "ElapsedTime-ms";
	public static final String BINNING = "Binning";
	public static final String PIXEL_SIZE_UM = "PixelSizeUm";
	public static final String DEVICES = "Devices";
	public static final String AXIS = "Axis";
	public static final String MOSAIC_CALIBRATION = "MosaicCalibration";
	public static final String OBJECTIVE = "Objective";
	public static final String EXCITATION_WAVELENGTH = "ExcitationWavelength";
	public static final String EMISSION_WAVELENGTH = "EmissionWavelength";

	/**
	 * Values of the PixelType key; getBytesPerPixel and setPixelType map each one to a
	 * bytes-per-pixel count.
	 */
	public static final String GRAY8 = "GRAY8";
	public static final String GRAY16 = "GRAY16";
	public static final String RGB32 = "RGB32";
	public static final String RGB64 = "RGB64";

	private MMTags() {
	}

	public static String getCamera(JSONObject tags) {
		// Returns null rather than throwing when no camera is recorded.
		return tags.optString(CAMERA, null);
	}

	public static void setCamera(JSONObject tags, String camera) {
		tags.put(CAMERA, camera);
	}

	public static int getWidth(JSONObject tags) throws JSONException {
		return tags.getInt(WIDTH);
	}

	public static void setWidth(JSONObject tags, int width) {
		tags.put(WIDTH, width);
	}

	public static int getHeight(JSONObject tags) throws JSONException {
		return tags.getInt(HEIGHT);
	}

	public static void setHeight(JSONObject tags, int height) {
		tags.put(HEIGHT, height);
	}

	/**
	 * 1 and 2 are gray, 4 and 8 are RGBA with 8-bit or 16-bit channels.
	 */
	public static int getBytesPerPixel(JSONObject tags) throws JSONException {
		// Only the four known type names are accepted; any other value throws, and a missing key
		// throws from getString.
		return switch (tags.getString(PIXEL_TYPE)) {
		case GRAY8 -> 1;
		case GRAY16 -> 2;
		case RGB32 -> 4;
		case RGB64 -> 8;
		default -> throw new JSONException("Unknown pixel type " + tags.getString(PIXEL_TYPE));
		};
	}

	public static void setPixelType(JSONObject tags, int pixelSize, int bitDepth) {
		// Inverse of getBytesPerPixel, so a round trip through both keeps the byte count; e.g. 4
		// gives RGB32, which reads back as 4.
		String type = switch (pixelSize) {
		case 1 -> GRAY8;
		case 2 -> GRAY16;
		case 4 -> RGB32;
		case 8 -> RGB64;
		default -> throw new IllegalArgumentException("No pixel type with " + pixelSize + " bytes per pixel");
		};
		tags.put(PIXEL_TYPE, type);
		// The bit depth is always written together with the type, so getBitDepth on these tags
		// returns it rather than the derived default.
		setBitDepth(tags, bitDepth);
	}

	/**
	 * Without the key, the full depth of one channel of the pixel type.
	 */
	public static int getBitDepth(JSONObject tags) throws JSONException {
		if (tags.has(BIT_DEPTH)) {
			return tags.getInt(BIT_DEPTH);
		}
		int pixelSize = getBytesPerPixel(tags);
		// Two or eight bytes per pixel means 16-bit channels; e.g. RGB64 without a BitDepth key
		// gives 16, while GRAY8 gives 8.
		return pixelSize == 2 || pixelSize == 8 ? 16 : 8;
	}

	public static void setBitDepth(JSONObject tags, int bitDepth) {
		tags.put(BIT_DEPTH, bitDepth);
	}

	public static int getImageNumber(JSONObject tags) throws JSONException {
		return tags.getInt(IMAGE_NUMBER);
	}

	public static void setImageNumber(JSONObject tags, int number) {
		tags.put(IMAGE_NUMBER, number);
	}

	public static double getElapsedTime(JSONObject tags) throws JSONException {
		return tags.getDouble(ELAPSED_TIME_MS);
	}

	public static void setElapsedTime(JSONObject tags, double elapsedMs) {
		tags.put(ELAPSED_TIME_MS, elapsedMs);
	}

	/**
	 * The binning may be written as a number or as a text such as "2x2"; its first number is
	 * used. 1 when absent.
	 */
	public static int getBinning(JSONObject tags) throws JSONException {
		// opt returns null for a missing key, which gives the default of 1.
		Object value = tags.opt(BINNING);
		if (value == null) {
			return 1;
		} else if (value instanceof Number n) {
			// Number values are truncated by intValue; e.g. 2.0 gives 2.
			return n.intValue();
		}
		String text = value.toString();
		int end = 0;
		// Only the leading digits are read: "2x2" stops at the x and gives 2, while a text
		// starting with a non-digit, such as "x2", is rejected below.
		while (end < text.length() && Character.isDigit(text.charAt(end))) {
			end++;
		}
		if (end == 0) {
			throw new JSONException("Invalid binning " + text);
		}
		// Leading digits too large for an int make parseInt throw NumberFormatException.
		return Integer.parseInt(text.substring(0, end));
	}

	public static void setBinning(JSONObject tags, int binning) {
		tags.put(BINNING, binning);
	}

	public static void setPixelSizeUm(JSONObject tags, double pixelSize) {
		tags.put(PIXEL_SIZE_UM, pixelSize);
	}

	public static double getPixelSizeUm(JSONObject tags) throws JSONException {
		return tags.getDouble(PIXEL_SIZE_UM);
	}

	/** Nothing is written for a stage without calibration (null). */
	public static void setMosaicCalibration(JSONObject tags, MosaicCalibration calibration) throws JSONException {
		if (calibration != null)
			tags.put(MOSAIC_CALIBRATION, calibration.toJson());
	}

	/** The identity calibration when the tags have none. */
	public static MosaicCalibration getMosaicCalibration(JSONObject tags) {
		JSONObject json = tags.optJSONObject(MOSAIC_CALIBRATION);
		// optJSONObject also returns null when the key holds a non-object value, which likewise
		// yields the identity calibration.
		return json == null ? MosaicCalibration.IDENTITY_CALIBRATION : new MosaicCalibration(json);
	}

	/**
	 * Writes the valued parameters of the status as {device: {subdevice: value}}.
	 */
	public static void setDeviceValue(JSONObject tags, Status status) throws InscoperException {
		// A fresh devices object replaces any previous Devices entry rather than merging with it.
		JSONObject devices = new JSONObject();
		for (StatusParam param : status.getParamList()) {
			// Parameters without a value are skipped, so a device with no valued parameter gets no
			// entry at all.
			if (param.hasValue()) {
				SubDeviceId id = param.getSubDeviceId();
				// Parameters of the same device share one inner object, created on first use; a
				// repeated subdevice id keeps the last value.
				JSONObject device = devices.optJSONObject(id.getDeviceId());
				if (device == null) {
					device = new JSONObject();
					devices.put(id.getDeviceId(), device);
				}
				device.put(id.getSubDeviceId(), param.getValue());
			}
		}
		tags.put(DEVICES, devices);
	}

	/**
	 * Null when the tags are null or name no axis.
	 */
	public static AxisEditorParams getAxis(JSONObject tags) throws JSONException {
		if (tags == null || !tags.has(AXIS)) {
			return null;
		}
		// getJSONObject throws if the Axis key holds something other than an object.
		return new AxisEditorParams(tags.getJSONObject(AXIS));
	}

	public static void setAxis(JSONObject tags, AxisEditorParams axis) throws JSONException {
		// axis must not be null; its toJson result is stored under Axis for getAxis to read back.
		tags.put(AXIS, axis.toJson());
	}

	/**
	 * Writes the metadata of the current objective, if it has some.
	 */
	public static void setObjectiveMetadata(JSONObject tags) throws JSONException {
		// The objective comes from DeviceUtils rather than from the tags, so the result depends on
		// when this is called.
		ObjectiveMetadatas.ObjectiveMetadata objective = DeviceUtils.getObjectiveMetadata();
		if (objective != null) {
			tags.put(OBJECTIVE, objective.toJson());
		}
	}

	/**
	 * The wavelength is stored exactly as given, with no unit conversion.
	 */
	public static void setExcitationWavelength(JSONObject tags, double wavelength) {
		tags.put(EXCITATION_WAVELENGTH, wavelength);
	}

	public static void setEmissionWavelength(JSONObject tags, double wavelength) {
		tags.put(EMISSION_WAVELENGTH, wavelength);
	}
}
