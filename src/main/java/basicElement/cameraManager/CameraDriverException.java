package basicElement.cameraManager;

/**
 * Failure of a camera driver (buffer access, acquisition).
 */
public class CameraDriverException extends Exception {

	private static final long serialVersionUID = 1L;

	public CameraDriverException(String message) {
		super(message);
	}

	public CameraDriverException(Throwable cause) {
		super(cause);
	}
}
