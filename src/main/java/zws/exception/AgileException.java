/*
 * A checked exception whose message may lead with an error code, as "code: msg".
 */
package zws.exception;

public class AgileException extends Exception {
    public AgileException() {
        super();
    }

    public AgileException(String msg) {
        super(msg);
    }

    public AgileException(String errorCode, String msg) {
        super(errorCode + ": " + msg);
    }
}
