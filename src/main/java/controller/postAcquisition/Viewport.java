package controller.postAcquisition;

import java.util.Objects;

/**
 * Displayed part of an image, as fractions of the image size (0 to 1).
 */
public class Viewport {
	private final double x;
	private final double y;
	private final double width;
	private final double height;

	public Viewport(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Viewport other && x == other.x && y == other.y && width == other.width && height == other.height;
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y, width, height);
	}
}
