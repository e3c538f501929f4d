/*
 * A checked exception that carries only an optional detail message.
 */
package zws.exception;

public class Duplicate extends Exception {
    public Duplicate() {
        super();
    }

    public Duplicate(String msg) {
        super(msg);
    }
}
