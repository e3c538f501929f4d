/*
 * A checked exception; built from a file and a target, its message reads "absolute-path ->
 * target".
 */
package zws.exception;

import java.io.File;

public class FailedToTransferFile extends Exception {
    public FailedToTransferFile() {
        super();
    }

    public FailedToTransferFile(String msg) {
        super(msg);
    }

    public FailedToTransferFile(File f, String target) {
        super(f.getAbsolutePath() + " -> " + target);
    }
}
