/*
 * Reads each result pixel from the source point reflected through the image centre, with both row
 * and column mirrored.
 */
package basicElement.imageFlipper;

import com.inscoper.config.iis.devices.camera.ImageFlipperType;

public class Rotation180 extends PixelMapFlipper {
	@Override
	protected int sourceIndex(int x, int y, int width, int height) {
		// For a 3 by 2 source, result (0, 0) reads index (2-1-0)*3 + (3-1-0) = 5, the last pixel.
		return (height - 1 - y) * width + (width - 1 - x);
	}

	@Override
	public ImageFlipperType getType() {
		return ImageFlipperType.ROTATION_180;
	}
}
