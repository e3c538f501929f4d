/*
 * An unchecked exception, so callers need not declare it; the two-argument form reads "operation:
 * msg".
 */
package zws.exception;

public class UnsupportedOperation extends RuntimeException {
    public UnsupportedOperation() {
        super();
    }

    public UnsupportedOperation(String msg) {
        super(msg);
    }

    public UnsupportedOperation(String operation, String msg) {
        super(operation + ": " + msg);
    }
}
