/*
 * Maps each result pixel to the same column of the source, at the mirrored row.
 */
package basicElement.imageFlipper;

import com.inscoper.config.iis.devices.camera.ImageFlipperType;

/**
 * Top and bottom swapped.
 */
public class MirrorY extends PixelMapFlipper {
	@Override
	protected int sourceIndex(int x, int y, int width, int height) {
		// For height 3, result row 0 reads source row 2.
		return (height - 1 - y) * width + x;
	}

	@Override
	public ImageFlipperType getType() {
		return ImageFlipperType.MIRROR_Y;
	}
}
