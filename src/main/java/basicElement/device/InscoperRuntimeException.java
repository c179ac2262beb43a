/*
 * Unchecked exception that either wraps an InscoperException as its cause or carries a plain
 * message, so callers need not declare it.
 */
package basicElement.device;

import com.inscoper.api.InscoperException;

public class InscoperRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 8804592846825772252L;

    public InscoperRuntimeException(InscoperException src) {
        super(src);
    }

    public InscoperRuntimeException(String msg) {
        super(msg);
    }

}
