package view.configuration.mda;

/**
 * How a device stack is set: by its two ends, or by its centre and range.
 */
public enum StackReferenceMode {
	TOP_AND_BOTTOM, CENTER
}
