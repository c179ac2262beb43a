package basicElement.mda.postAcquisition;

/**
 * The dimensions of an acquisition that an image is indexed by.
 */
public enum IndexType {
	channel, time, position, focus
}
