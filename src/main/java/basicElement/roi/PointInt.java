/*
 * Holds a mutable integer point with value equality and a matching hash, used for tile indices and
 * offsets.
 */
package basicElement.roi;

import java.io.Serializable;

/**
 * Integer point (pixel or scanner coordinates).
 */
public class PointInt implements Serializable {

	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public PointInt(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PointInt p && p.x == x && p.y == y;
	}

	@Override
	public int hashCode() {
		// Example: (1, 2) and (0, 33) both hash to 33; equals still tells them apart.
		return 31 * x + y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
