package zws.util;

import java.io.File;

import zws.exception.PathDoesNotExist;

/**
 * Unpacks the tarball "target.tar.gz" of the working directory into it
 * (with the system's tar), deleting the tarball afterwards if told to;
 * a tarball already unpacked into the folder "target" is left as it is.
 */
public class Zunpack {

    public void execute() throws Exception {
        File tarball = new File(workingDirectory, target + ".tar.gz");
        if (!tarball.exists()) {
            if (new File(workingDirectory, target).isDirectory()) {
                return; // already unpacked
            }
            throw new PathDoesNotExist(tarball.getAbsolutePath());
        }
        Process p = new ProcessBuilder(new String[] {"tar", "-xzf", tarball.getName()})
            .directory(workingDirectory).inheritIO().start();
        if (0 != p.waitFor()) {
            throw new Exception("could not unpack " + tarball.getAbsolutePath());
        }
        if (deleteTarget) {
            tarball.delete();
        }
    }

    public void setWorkingDirectory(File f) {
        workingDirectory = f;
    }

    public void setTarget(String s) {
        target = s;
    }

    public void setDeleteTarget(boolean b) {
        deleteTarget = b;
    }

    private File workingDirectory = null;
    private String target = null;
    private boolean deleteTarget = false;
}
