/*
 * A checked exception with nothing but an optional detail message.
 */
package zws.exception;

public class InvalidConfiguration extends Exception {
    public InvalidConfiguration() {
        super();
    }

    public InvalidConfiguration(String msg) {
        super(msg);
    }
}
