/*
 * Immutable integer rectangle that is compared by value.
 */
package utils;

import java.util.Objects;

/**
 * Rectangle in pixels: top-left corner, width and height.
 */
public class RectangleInt {
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public RectangleInt(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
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

	@Override
	public boolean equals(Object obj) {
		// Two rectangles are equal only when all four fields match, so they work as map keys or
		// set members.
		return obj instanceof RectangleInt other && x == other.x && y == other.y && width == other.width && height == other.height;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, which keeps the equals and hashCode
		// contract.
		return Objects.hash(x, y, width, height);
	}
}
