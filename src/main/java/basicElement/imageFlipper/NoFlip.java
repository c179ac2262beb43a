/*
 * Hands every pixel buffer back unchanged, as the same array rather than a copy, and leaves the
 * metadata untouched, so the recorded size stays the same.
 */
package basicElement.imageFlipper;

import com.inscoper.config.iis.devices.camera.ImageFlipperType;

import org.json.JSONObject;

/**
 * Leaves the frame as it is.
 */
public class NoFlip extends ImageFlipper {

	/**
	 * Callers get the input array itself, so changing the result also changes the source.
	 */
	@Override
	protected byte[] from8BitsGray(byte[] pixels, int width, int height) {
		return pixels;
	}

	@Override
	protected short[] from16BitsGray(short[] pixels, int width, int height) {
		return pixels;
	}

	@Override
	protected byte[] from8BitsRGB(byte[] pixels, int width, int height) {
		return pixels;
	}

	@Override
	protected short[] from16BitsRGB(short[] pixels, int width, int height) {
		return pixels;
	}

	@Override
	protected void adjustMetadata(JSONObject metadata) {
	}

	@Override
	public ImageFlipperType getType() {
		return ImageFlipperType.NO_FLIP;
	}
}
