/*
 * A checked exception that carries only an optional detail message.
 */
package zws.exception;

public class NameNotFound extends Exception {
    public NameNotFound() {
        super();
    }

    public NameNotFound(String msg) {
        super(msg);
    }
}
