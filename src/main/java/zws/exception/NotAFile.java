/*
 * A checked exception; built from a file, its message is that file's absolute path.
 */
package zws.exception;

import java.io.File;

public class NotAFile extends Exception {
    public NotAFile() {
        super();
    }

    public NotAFile(String msg) {
        super(msg);
    }

    public NotAFile(File f) {
        super(f.getAbsolutePath());
    }
}
