package basicElement.imageFlipper;

import com.inscoper.config.iis.devices.camera.ImageFlipperType;

/**
 * 90 degrees counterclockwise: the top-right pixel of the source becomes the top-left one. Width
 * and height swap as for {@link Rotation90}.
 */
public class Rotation270 extends Rotation90 {
	@Override
	protected int sourceIndex(int x, int y, int width, int height) {
		return x * width + (width - 1 - y);
	}

	@Override
	public ImageFlipperType getType() {
		return ImageFlipperType.ROTATION_90TRIGO;
	}
}
