package basicElement.imageFlipper;

/**
 * A rectangle of the camera sensor, in pixels.
 */
public class ImageCrop {
	public int x;
	public int y;
	public int width;
	public int height;

	public ImageCrop(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
