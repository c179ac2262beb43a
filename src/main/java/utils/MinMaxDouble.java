/*
 * Immutable pair of double bounds, a minimum and a maximum, set once by the constructor.
 */
package utils;

public class MinMaxDouble {
	private final double min;
	private final double max;

	public MinMaxDouble(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}
}
