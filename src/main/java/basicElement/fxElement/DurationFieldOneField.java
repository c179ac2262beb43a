package basicElement.fxElement;

/**
 * A duration in ms entered in a single field of milliseconds.
 */
public class DurationFieldOneField extends DurationField {

	public DurationFieldOneField() {
		super(new long[] { 1 });
	}
}
