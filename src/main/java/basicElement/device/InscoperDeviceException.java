/*
 * Checked exception for device errors, offering the four standard Throwable constructor forms.
 */
package basicElement.device;

public class InscoperDeviceException extends Exception  {

    private static final long serialVersionUID = 1L;

    public InscoperDeviceException() {
        super();
    }

    public InscoperDeviceException(String message) {
        super(message);
    }

    public InscoperDeviceException(Throwable throwable) {
        // Reuses the cause's message; a null cause gives a null message and no cause.
        super(throwable == null ? null : throwable.getMessage(), throwable);
    }

    public InscoperDeviceException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
