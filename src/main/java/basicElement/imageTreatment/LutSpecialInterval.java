package basicElement.imageTreatment;

import javafx.scene.paint.Color;

/**
 * Raw values from min to max (inclusive) are shown in one colour instead of the LUT colour, e.g.
 * to mark saturated pixels.
 */
public class LutSpecialInterval {
	private final double min;
	private final double max;
	private final Color color;

	public LutSpecialInterval(double min, double max, Color color) {
		this.min = min;
		this.max = max;
		this.color = color;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public Color getColor() {
		return color;
	}

	public boolean contains(double value) {
		return value >= min && value <= max;
	}
}
