/*
 * A checked exception with nothing but an optional detail message.
 */
package zws.exception;

public class NotConnected extends Exception {
    public NotConnected() {
        super();
    }

    public NotConnected(String msg) {
        super(msg);
    }
}
