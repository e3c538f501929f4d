/*
 * A checked exception that carries only an optional detail message.
 */
package zws.exception;

public class InvalidName extends Exception {
    public InvalidName() {
        super();
    }

    public InvalidName(String msg) {
        super(msg);
    }
}
