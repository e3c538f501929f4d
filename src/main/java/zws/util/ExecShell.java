package zws.util;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Runs an executable with its command line arguments in a working directory.
 * A quoted argument is handed on as one argument; an unquoted one is taken
 * as command line text and split at its blanks. The program's output goes to
 * the server's output.
 */
public class ExecShell {

    public void setExecutable(String path) {
        executable = path;
    }

    public void setWorkingDirectory(File dir) {
        workingDirectory = dir;
    }

    /** adds a quoted argument */
    public void addCommandLineArgument(String arg) {
        addCommandLineArgument(arg, true);
    }

    public void addCommandLineArgument(String arg, boolean quote) {
        if (null == arg) {
            arg = "";
        }
        if (quote) {
            arguments.add(arg);
            return;
        }
        StringTokenizer t = new StringTokenizer(arg);
        while (t.hasMoreTokens()) {
            arguments.add(t.nextToken());
        }
    }

    /** starts the executable; waitFor() or timeout() wait for its end */
    public void execute() throws IOException {
        Vector command = new Vector(arguments);
        File exe = new File(executable);
        command.add(0, exe.exists() ? exe.getAbsolutePath() : executable); // a path is taken from the node's folder

        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(workingDirectory);
        builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        process = builder.start();
        process.getOutputStream().close();
    }

    /** waits for the executable to end and returns its exit code */
    public int waitFor() throws InterruptedException {
        return process.waitFor();
    }

    /**
     * waits at most the given milliseconds for the executable to end and returns its exit code;
     * an executable still running then is ended and TIMED_OUT returned.
     */
    public int timeout(long millis) throws InterruptedException {
        if (process.waitFor(millis, TimeUnit.MILLISECONDS)) {
            return process.exitValue();
        }
        process.destroyForcibly();
        return TIMED_OUT;
    }

    public static final int TIMED_OUT = -1;

    private String executable = null;
    private File workingDirectory = null;
    private Vector arguments = new Vector();
    private Process process = null;
}
