package basicElement.receipe;

/**
 * A recipe cannot be built from the requested parameters.
 */
public class ReceipeException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReceipeException(String message) {
		super(message);
	}
}
