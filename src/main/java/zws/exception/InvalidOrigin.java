/*
 * A checked exception; built from an Origin, its message is that origin's string form, or "null".
 */
package zws.exception;

import zws.origin.Origin;

public class InvalidOrigin extends Exception {
    public InvalidOrigin() {
        super();
    }

    public InvalidOrigin(String msg) {
        super(msg);
    }

    public InvalidOrigin(Origin o) {
        super(String.valueOf(o));
    }
}
