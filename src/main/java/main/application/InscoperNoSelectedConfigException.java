package main.application;

/**
 * No configuration was chosen among those of path.json.
 */
public class InscoperNoSelectedConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public InscoperNoSelectedConfigException(String message) {
		super(message);
	}
}
