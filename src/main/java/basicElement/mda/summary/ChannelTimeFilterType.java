package basicElement.mda.summary;

/**
 * Which time points a channel takes: all of them, or only the first.
 */
public enum ChannelTimeFilterType {
	ALL, FIRST
}
