/*
 * A checked exception (an Exception, not a java.lang.Error) with an optional message.
 */
package zws.exception;

public class InitializationError extends Exception {
    public InitializationError() {
        super();
    }

    public InitializationError(String msg) {
        super(msg);
    }
}
