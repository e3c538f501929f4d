/*
 * A checked exception; the package source's findBinary throws it with the missing file's absolute
 * path.
 */
package zws.exception;

public class PathDoesNotExist extends Exception {
    public PathDoesNotExist() {
        super();
    }

    public PathDoesNotExist(String msg) {
        super(msg);
    }
}
