package basicElement.mda.summary;

/**
 * The order the planes of a device stack are taken in.
 */
public enum StackOrderMode {
	MIN_TO_MAX, MAX_TO_MIN
}
