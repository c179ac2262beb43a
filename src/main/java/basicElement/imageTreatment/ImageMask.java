package basicElement.imageTreatment;

import javafx.scene.image.Image;

/**
 * An overlay drawn over an image, one mask pixel per image pixel, from the image origin.
 */
public class ImageMask {
	private final Image imageMask;

	public ImageMask(Image imageMask) {
		this.imageMask = imageMask;
	}

	public Image getImageMask() {
		return imageMask;
	}
}
