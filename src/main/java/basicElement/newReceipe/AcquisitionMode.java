package basicElement.newReceipe;

/**
 * Why a camera is started; the name is added to the camera status as a tag.
 */
public enum AcquisitionMode {
	LIVE,
	ACQUISITIION
}
