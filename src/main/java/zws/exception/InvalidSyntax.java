/*
 * A checked exception with nothing but an optional detail message.
 */
package zws.exception;

public class InvalidSyntax extends Exception {
    public InvalidSyntax() {
        super();
    }

    public InvalidSyntax(String msg) {
        super(msg);
    }
}
