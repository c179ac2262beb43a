package basicElement.imageFlipper;

import com.inscoper.config.iis.devices.camera.ImageFlipperType;

/**
 * 90 degrees clockwise: the bottom-left pixel of the source becomes the top-left one.
 */
public class Rotation90 extends PixelMapFlipper {
	@Override
	protected int sourceIndex(int x, int y, int width, int height) {
		return (height - 1 - x) * width + y;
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
		return ImageFlipperType.ROTATION_90CLOCK;
	}
}
