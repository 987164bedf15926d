/*
 * An unchecked exception with the standard RuntimeException constructors and no state or behaviour
 * of its own.
 */
package Util.Exception;

public class GrifRuntimeException extends RuntimeException {

    public GrifRuntimeException() {
    }

    public GrifRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public GrifRuntimeException(String message) {
        super(message);
    }

    public GrifRuntimeException(Throwable cause) {
        super(cause);
    }
}
