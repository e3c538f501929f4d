/*
 * A checked exception that carries only an optional detail message.
 */
package zws.exception;

public class NotEmpty extends Exception {
    public NotEmpty() {
        super();
    }

    public NotEmpty(String msg) {
        super(msg);
    }
}
