/*
 * Runs /bin/sh and /bin/sleep through ExecShell. The checks cover three things: quoting keeps an
 * argument that has a space as one argument, waitFor and timeout both return the exit code, and
 * timeout ends a program that runs past its limit.
 */
package zws.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class ExecShellTest {

    /**
     * The script exits with its argument count; "sh" fills $0, so only the arguments added
     * afterwards are counted.
     */
    static ExecShell countArguments() {
        ExecShell shell = new ExecShell();
        shell.setExecutable("/bin/sh");
        shell.setWorkingDirectory(new File("/tmp"));
        shell.addCommandLineArgument("-c");
        shell.addCommandLineArgument("exit $#");
        shell.addCommandLineArgument("sh");
        return shell;
    }

    @Test
    public void quotesAndWaits() throws Exception {
        ExecShell quoted = countArguments();
        // Quoted, "a b" reaches the script as one argument, giving exit code 1; unquoted below, it
        // splits into two, giving 2.
        quoted.addCommandLineArgument("a b", true);
        quoted.execute();
        assertEquals(1, quoted.waitFor());

        ExecShell unquoted = countArguments();
        unquoted.addCommandLineArgument("a b", false);
        unquoted.execute();
        assertEquals(2, unquoted.timeout(10000));
    }

    @Test
    public void endsAProgramThatOutlastsItsTimeout() throws Exception {
        ExecShell shell = new ExecShell();
        shell.setExecutable("/bin/sleep");
        shell.addCommandLineArgument("30");
        shell.execute();
        long start = System.currentTimeMillis();
        assertEquals(ExecShell.TIMED_OUT, shell.timeout(300));
        // The 5-second bound shows timeout returned soon after 300 ms instead of waiting out the
        // 30-second sleep.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }
}
