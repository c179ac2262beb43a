package basicElement.mda.postAcquisition.imageData;

import utils.RectangleInt;

/**
 * A piece of an image's data placed at a pixel offset in the image.
 */
public class ImageDataAndOffset extends RectangleInt {
	private final ImageData data;

	public ImageDataAndOffset(int x, int y, int width, int height, ImageData data) {
		super(x, y, width, height);
		this.data = data;
	}

	public ImageData getData() {
		return data;
	}
}
