/*
 * Exercises the printer service's registry and its print path, with the configuration loaded once
 * per class. The class setup loads the configuration and starts a file server on the configured
 * download port and path, serving the download repository. A BindException there means the port is
 * already in use, so setup goes on without it, and teardown stops only a server this class started
 * itself. keepsThePrinters adds, updates, lists and removes printers by name. printsPSAndPDF
 * copies files into the filesystem datasource, sends them to print and polls the per-device spool
 * folders for the jobs.
 */
package zws.service.printer;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Iterator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import zws.application.Configurator;
import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.datasource.filesystem.FileSystemSource;
import zws.exception.DuplicateName;
import zws.exception.NameNotFound;
import zws.origin.Origin;
import zws.printer.Printer;
import zws.printer.PrinterBase;
import zws.service.datasource.DatasourceSvc;
import zws.util.FileUtil;

public class PrinterSvcTest {

    /**
     * Set only when this class's own start succeeds; it stays null when the port was already
     * bound, which tells stopFileServer to leave the running server alone.
     */
    static HttpServer server;
    /**
     * jobs() lists one subfolder per device under this root, and printsPSAndPDF deletes the whole
     * tree first so that only this run's jobs are counted.
     */
    static File spool = new File("/tmp/zws/printers"); // where the print stand-ins spool

    /** starts the download repository's file server stand-in unless the node's runs */
    @BeforeClass
    public static void startFileServer() throws Exception {
        // The configuration must be loaded before the Properties lookups below, which supply the
        // port, the URL path and the repository folder.
        Configurator.load();
        try {
            server = webserver.FileServer.start(Integer.parseInt(Properties.get(Names.DOWNLOAD_SERVER_PORT)),
                    Properties.get(Names.DOWNLOAD_SERVER_PATH), new File(Properties.get(Names.DOWNLOAD_REPOSITORY)));
        } catch (java.net.BindException running) {
        }
    }

    @AfterClass
    public static void stopFileServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges in progress.
        if (null != server) server.stop(0);
    }

    /**
     * Builds a bare printer holding only a name and a path; the registry keys printers by name, so
     * two printers built with the same name collide on add.
     */
    static Printer printer(String name, String path) {
        PrinterBase p = new PrinterBase();
        p.setName(name);
        p.setPath(path);
        return p;
    }

    @Test
    public void keepsThePrinters() throws Exception {
        // The configured printer ps-office has the path office-ps, which is also the spool folder
        // that printsPSAndPDF counts its jobs in.
        assertEquals("office-ps", PrinterSvc.find("ps-office").getPath());
        PrinterSvc.add(printer("Lab", "lab-1"));
        PrinterSvc.add(printer("a3", "a3-1"));
        try {
            // A second add under an existing name must throw DuplicateName; update is the call
            // that replaces an entry.
            PrinterSvc.add(printer("Lab", "lab-2"));
            fail("a second Lab");
        } catch (DuplicateName expected) {
        }
        PrinterSvc.update(printer("Lab", "lab-2"));
        assertEquals("lab-2", PrinterSvc.find("Lab").getPath());
        // The names come back in case-insensitive order: a3, then Lab, then pdf-office. A
        // case-sensitive order would put Lab first, since capital L sorts before lowercase a.
        Iterator i = PrinterSvc.getPrinterNames().iterator();
        assertEquals("a3", i.next());
        assertEquals("Lab", i.next());
        assertEquals("pdf-office", i.next());
        PrinterSvc.remove("Lab");
        // Removal works both by name and by the printer object taken from the registry.
        PrinterSvc.remove(PrinterSvc.find("a3"));
        try {
            PrinterSvc.find("Lab");
            fail("Lab was removed");
        } catch (NameNotFound expected) {
        }
    }

    /**
     * Polls up to 100 times, 100 ms apart (about ten seconds), until the device's spool folder
     * holds at least the expected number of jobs, then returns the job count. The folder also
     * holds print.log, hence the minus one: three files mean two jobs. Returns 0 when the folder
     * never appears.
     */
    static int jobs(String device, int expected) throws Exception {
        File[] f = null;
        for (int tries = 0; tries < 100; tries++, Thread.sleep(100)) {
            f = new File(spool, device).listFiles();
            if (null != f && f.length - 1 >= expected) break; // less print.log
        }
        return null == f ? 0 : f.length - 1;
    }

    @Test
    public void printsPSAndPDF() throws Exception {
        // Clears the spool tree so the job counts start from zero.
        FileUtil.delete(spool);
        FileSystemSource fs = (FileSystemSource) DatasourceSvc.find("filesystem");
        File dir = fs.lookupDirectory("print");
        dir.mkdirs();
        FileUtil.copy(new File("pom.xml"), new File(dir, "sheet.ps"));
        FileUtil.copy(new File("pom.xml"), new File(dir, "sheet.pdf"));
        FileUtil.copy(new File("pom.xml"), new File(dir, "sheet.txt"));
        // Of the three requests to ps-office, only the two copies of sheet.ps are expected to
        // spool; the text file and the zero-copy request are relied on to add no job.
        PrinterSvc.print(fs.unmarshallFile(new File(dir, "sheet.txt")).getOrigin(), "ps-office", 1);
        PrinterSvc.print(fs.unmarshallFile(new File(dir, "sheet.ps")).getOrigin(), "ps-office", 0);
        PrinterSvc.print(fs.unmarshallFile(new File(dir, "sheet.ps")).getOrigin(), "ps-office", 2);
        PrinterSvc.print(fs.unmarshallFile(new File(dir, "sheet.pdf")).getOrigin(), "pdf-office", 1);
        assertEquals(1, jobs("office-pdf", 1));
        assertEquals(2, jobs("office-ps", 2)); // each copy is started 2 s after the one before
        // The pdf device's print.log records the file name, its type, and the printer's driver and
        // port settings.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(spool, "office-pdf/print.log").toPath()))
                .contains("sheet.pdf pdf driver=PostScript port=LPT1"));
    }
}
