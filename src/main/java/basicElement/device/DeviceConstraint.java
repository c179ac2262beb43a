/*
 * Immutable description of the values a device accepts: a numeric range with a step, plus an
 * optional list of allowed strings; the no-argument form spans every finite double with a step of
 * 0.1.
 */
package basicElement.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceConstraint {
	public static final double DEFAULT_MIN = -Double.MAX_VALUE;
	public static final double DEFAULT_MAX = Double.MAX_VALUE;
	public static final double DEFAULT_STEP = 0.1;
	
	private final double min;
	private final double max;
	private final double step;
	private final List<String> values;
	
	public DeviceConstraint() {
		this(DEFAULT_MIN, DEFAULT_MAX, DEFAULT_STEP);
	}
	
	public DeviceConstraint(double min, double max, double step) {
		this(min, max, step, Collections.emptyList());
	}
	
	public DeviceConstraint(List<String> values) {
		this(DEFAULT_MIN, DEFAULT_MAX, DEFAULT_STEP, values);
	}
	
	public DeviceConstraint(double min, double max, double step, List<String> values) {
		this.min = min;
		this.max = max;
		this.step = step;
		// Copies the list so that later edits to the caller's list do not reach this constraint.
		this.values = new ArrayList<>(values);
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getStep() {
		return step;
	}

	public List<String> getValues() {
		return values;
	}
}
