/*
 * Keeps totalDuration and one spinner per unit in step. Editing a spinner recomputes the total as
 * the sum of value times unit. Setting the total splits it back into the spinners from the largest
 * unit down. The changing flag stops each update from triggering the other in return.
 */
package basicElement.fxElement;

import com.inscoper.utils.fx.widgets.SpinnerInteger;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

/**
 * A duration in ms entered as hours, minutes, seconds and milliseconds. The first field takes any
 * count; each other one stays below the next larger unit.
 */
public class DurationField extends HBox {
	/**
	 * Units in ms from largest to smallest; the bounds and the split below both rely on this
	 * order.
	 */
	private static final long[] HOUR_MIN_S_MS = { 3600000, 60000, 1000, 1 };
	private final LongProperty totalDuration = new SimpleLongProperty();
	private final long[] unitsMs;
	private final SpinnerInteger[] fields;
	private boolean changing;

	public DurationField() {
		this(HOUR_MIN_S_MS);
	}

	protected DurationField(long[] unitsMs) {
		this.unitsMs = unitsMs;
		fields = new SpinnerInteger[unitsMs.length];
		for (int i = 0; i < unitsMs.length; i++) {
			// Each later field's maximum is one less than the ratio to the previous unit, e.g.
			// 60000 / 1000 - 1 = 59 seconds; the first field is unbounded.
			fields[i] = new SpinnerInteger(0, i == 0 ? Integer.MAX_VALUE : (int) (unitsMs[i - 1] / unitsMs[i] - 1), 0);
			fields[i].setPrefWidth(i == 0 ? 90 : 70);
			fields[i].valueProperty().addListener((obs, ov, nv) -> fieldsChanged());
			getChildren().add(fields[i]);
		}
		totalDuration.addListener((obs, ov, nv) -> {
			if (!changing) {
				changing = true;
				long rest = nv.longValue();
				for (int i = 0; i < fields.length; i++) {
					// Example: 3723004 ms gives 1 hour with rest 123004, then 2 minutes with rest
					// 3004, then 3 seconds and 4 ms.
					fields[i].setValue((int) (rest / unitsMs[i]));
					rest %= unitsMs[i];
				}
				changing = false;
			}
		});
	}

	private void fieldsChanged() {
		if (!changing) {
			changing = true;
			long total = 0;
			for (int i = 0; i < fields.length; i++)
				total += fields[i].getValue() * unitsMs[i];
			totalDuration.set(total);
			changing = false;
		}
	}

	public LongProperty totalDurationProperty() {
		return totalDuration;
	}

	public long getTotalDuration() {
		return totalDuration.get();
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration.set(totalDuration);
	}

	public Node getNode() {
		return this;
	}
}
