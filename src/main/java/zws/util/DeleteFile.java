package zws.util;

import java.io.File;

/**
 * Deletes a file, or a folder (with its contents only if told to);
 * the result is Boolean.TRUE when the file is gone.
 */
public class DeleteFile {

    public void execute() {
        if (file.isDirectory() && !deleteIfNotEmpty) {
            result = Boolean.valueOf(file.delete());
            return;
        }
        FileUtil.delete(file);
        result = Boolean.valueOf(!file.exists());
    }

    public Object getResult() {
        return result;
    }

    public void setFile(File f) {
        file = f;
    }

    public void setDeleteIfNotEmpty(boolean b) {
        deleteIfNotEmpty = b;
    }

    private File file = null;
    private boolean deleteIfNotEmpty = false;
    private Boolean result = null;
}
