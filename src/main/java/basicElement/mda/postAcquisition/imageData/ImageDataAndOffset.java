package basicElement.mda.postAcquisition.imageData;

/**
 * A piece of an image's data placed at a pixel offset in the image.
 */
public class ImageDataAndOffset {
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final ImageData data;

	public ImageDataAndOffset(int x, int y, int width, int height, ImageData data) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.data = data;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ImageData getData() {
		return data;
	}
}
