/*
 * A checked exception with no fields, only an optional message.
 */
package zws.exception;

public class DuplicateName extends Exception {
    public DuplicateName() {
        super();
    }

    public DuplicateName(String msg) {
        super(msg);
    }
}
