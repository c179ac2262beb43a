package basicElement.imageFlipper;

import com.inscoper.config.iis.devices.camera.ImageFlipperType;

/**
 * 90 degrees counterclockwise: the top-right pixel of the source becomes the top-left one.
 */
public class Rotation270 extends PixelMapFlipper {
	@Override
	protected int sourceIndex(int x, int y, int width, int height) {
		return x * width + (width - 1 - y);
	}

	@Override
	public int adjustWidth(int imageWidth, int imageHeight) {
		return imageHeight;
	}

	@Override
	public int adjustHeight(int imageWidth, int imageHeight) {
		return imageWidth;
	}

	@Override
	public ImageFlipperType getType() {
		return ImageFlipperType.ROTATION_90TRIGO;
	}
}
