package controller.postAcquisition;

import java.util.Objects;

import utils.RectangleDouble;

/**
 * Displayed part of an image, as fractions of the image size (0 to 1).
 */
public class Viewport extends RectangleDouble {
	public Viewport(double x, double y, double width, double height) {
		super(x, y, width, height);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Viewport other && getX() == other.getX() && getY() == other.getY()
				&& getWidth() == other.getWidth() && getHeight() == other.getHeight();
	}

	@Override
	public int hashCode() {
		return Objects.hash(getX(), getY(), getWidth(), getHeight());
	}
}
