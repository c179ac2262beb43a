/*
 * Maps each result pixel to the same row of the source, at the mirrored column.
 */
package basicElement.imageFlipper;

import com.inscoper.config.iis.devices.camera.ImageFlipperType;

/**
 * Left and right swapped.
 */
public class MirrorX extends PixelMapFlipper {
	@Override
	protected int sourceIndex(int x, int y, int width, int height) {
		// For width 4, result column 0 reads source column 3.
		return y * width + (width - 1 - x);
	}

	@Override
	public ImageFlipperType getType() {
		return ImageFlipperType.MIRROR_X;
	}
}
