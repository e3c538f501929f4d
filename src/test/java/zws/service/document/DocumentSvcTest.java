/*
 * Checks DocumentSvc against the node's filesystem datasource: download URLs for stored files,
 * zipping and tarball downloads, gathering binary files under a key, PostScript to PDF conversion
 * in black and white or colour, and stamping text into a PDF. Before the tests, configuration is
 * loaded, a scratch folder is emptied, and a small HTTP file server is started on the configured
 * download port and path unless that port is already taken. Converted PDFs are inspected with
 * PDFBox for RGB fill operators and stamped text.
 */
package zws.service.document;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import zws.application.Configurator;
import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.converter.PS2PDF;
import zws.converter.PS2PDFold;
import zws.datasource.filesystem.FileSystemSource;
import zws.exception.PathDoesNotExist;
import zws.origin.Origin;
import zws.service.datasource.DatasourceSvc;

public class DocumentSvcTest {

    static HttpServer server;
    static FileSystemSource source;
    /**
     * Scratch folder, deleted and recreated before the tests run.
     */
    static File dir = new File("/tmp/zws/test-documents");

    /** starts the download repository's file server stand-in unless the node's runs */
    @BeforeClass
    public static void startFileServer() throws Exception {
        Configurator.load();
        source = (FileSystemSource) DatasourceSvc.find("filesystem");
        zws.util.FileUtil.delete(dir);
        dir.mkdirs();
        try {
            // A BindException means the port is already served, so server stays null and
            // stopFileServer has nothing to stop.
            server = webserver.FileServer.start(Integer.parseInt(Properties.get(Names.DOWNLOAD_SERVER_PORT)),
                    Properties.get(Names.DOWNLOAD_SERVER_PATH), new File(Properties.get(Names.DOWNLOAD_REPOSITORY)));
        } catch (java.net.BindException running) {
        }
    }

    @AfterClass
    public static void stopFileServer() {
        if (null != server) server.stop(0);
    }

    static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    static String read(URL url) throws Exception {
        InputStream in = url.openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads byte by byte until -1; ISO-8859-1 maps each byte to one character, so short text
        // files compare exactly.
        for (int b = in.read(); b > -1; b = in.read()) out.write(b);
        in.close();
        return out.toString("ISO-8859-1");
    }

    static int zipEntries(URL url) throws Exception {
        ZipInputStream zip = new ZipInputStream(url.openStream());
        int n = 0;
        while (null != zip.getNextEntry()) n++;
        zip.close();
        return n;
    }

    static Origin item(String folder, String name, String text) throws Exception {
        // Writes the file under the datasource's folder of that name, has the source turn it into
        // metadata, and returns its origin, which DocumentSvc uses to locate the file.
        return source.unmarshallFile(write(new File(source.lookupDirectory(folder), name), text)).getOrigin();
    }

    @Test
    public void downloadsThroughTheRepository() throws Exception {
        URL url = DocumentSvc.getURL(item("docs", "floor plan.dwg", "plan"));
        // The space in the file name is expected to become a hyphen in the download path: floor
        // plan.dwg becomes floor-plan.dwg.
        assertTrue(url.toString(), url.getPath().endsWith("/floor-plan.dwg"));
        assertEquals("plan", read(url));

        write(new File(dir, "pkg/a.txt"), "a");
        assertEquals(1, zipEntries(DocumentSvc.zipForDownloading(new File(dir, "pkg"))));
        write(new File(dir, "pkg.tar.gz"), "tarball");
        // downloadTarball is expected to serve the existing pkg.tar.gz beside the folder and move
        // it away, so the second call finds nothing and throws PathDoesNotExist.
        assertEquals("tarball", read(DocumentSvc.downloadTarball(new File(dir, "pkg"))));
        try {
            DocumentSvc.downloadTarball(new File(dir, "pkg"));
            fail("the tarball was moved away");
        } catch (PathDoesNotExist expected) {
        }
    }

    @Test
    public void collectsBinariesUnderAKey() throws Exception {
        String key = "key-" + System.nanoTime();
        // Deleting the temp folder checks that saveBinaryFile creates it when missing.
        zws.util.FileUtil.delete(new File(Properties.get(Names.TEMP_DIR))); // as on a fresh node
        DocumentSvc.saveBinaryFile(item("docs", "one.dwg", "1"), key);
        // A single saved file comes back as itself, not zipped, and the key's folder is removed
        // once collected.
        assertEquals("1", read(DocumentSvc.getBinaryFiles(key)));
        assertFalse("the key's folder is removed", new File(Properties.get(Names.TEMP_DIR), key).exists());

        DocumentSvc.saveBinaryFile(item("docs", "one.dwg", "1"), key + "-2");
        DocumentSvc.saveBinaryFile(item("docs/sub", "two.dwg", "2"), key + "-2");
        // Two files under one key, one from docs/sub, come back as a zip with two entries.
        URL zip = DocumentSvc.getBinaryFiles(key + "-2");
        assertTrue(zip.getPath().endsWith(".zip"));
        assertEquals(2, zipEntries(zip));
        try {
            // A key that climbs out of the temp folder with '..' is refused with
            // IllegalArgumentException.
            DocumentSvc.saveBinaryFile(item("docs", "one.dwg", "1"), "../outside");
            fail("a key outside the temp folder");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * A PostScript page filling a red rectangle; a black-and-white conversion is expected to write
     * no RGB colour operators.
     */
    static final String PS = "%!PS\n1 0 0 setrgbcolor 100 100 200 200 rectfill showpage\n";

    static boolean usesRGB(File pdf) throws Exception {
        PDDocument doc = PDDocument.load(pdf);
        PDFStreamParser p = new PDFStreamParser(doc.getPage(0));
        p.parse();
        boolean rgb = false;
        // rg sets an RGB fill colour in a PDF content stream, so its presence on page one means
        // colour was kept.
        for (Object t : p.getTokens()) rgb |= t instanceof Operator && "rg".equals(((Operator) t).getName());
        doc.close();
        return rgb;
    }

    @Test
    public void convertsPostScriptToPDF() throws Exception {
        write(new File(dir, "bw.ps"), PS);
        // The final true is expected to delete the input after conversion, as the next assertion
        // checks.
        DocumentSvc.convertPS2PDF(dir.getPath(), "bw.ps", dir.getPath(), "bw.pdf", true);
        assertFalse("input removed", new File(dir, "bw.ps").exists());
        assertFalse("black and white", usesRGB(new File(dir, "bw.pdf")));

        // PS2PDF is driven directly with setInColor(true); an exit code of 0 is expected from the
        // converter run.
        PS2PDF colour = new PS2PDF();
        colour.setInputFilename(write(new File(dir, "c.ps"), PS).getPath());
        colour.setOutputFilename(new File(dir, "c.pdf").getPath());
        colour.setInColor(true);
        colour.execute();
        assertEquals(0, colour.getExitCode());
        assertTrue("in colour", usesRGB(new File(dir, "c.pdf")));

        // PS2PDFold takes differently cased setters and is not asked for colour, so its output is
        // expected black and white.
        PS2PDFold old = new PS2PDFold();
        old.setInputFileName(write(new File(dir, "o.ps"), PS).getPath());
        old.setOutputFileName(new File(dir, "o.pdf").getPath());
        old.execute();
        assertEquals(0, old.getExitCode());
        assertFalse("black and white", usesRGB(new File(dir, "o.pdf")));

        String gs = Properties.get(Names.GS_PS2PDF_EXE);
        // The executable path is pointed at a file that does not exist and restored in finally, so
        // later tests still convert.
        Properties.set(Names.GS_PS2PDF_EXE, "/no/such/gs");
        try {
            colour.execute();
            fail("no ghostscript");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().startsWith("Path to executable not found"));
        } finally {
            Properties.set(Names.GS_PS2PDF_EXE, gs);
        }
    }

    @Test
    public void stampsPDF() throws Exception {
        write(new File(dir, "s.ps"), PS);
        DocumentSvc.convertPS2PDF(dir.getPath(), "s.ps", dir.getPath(), "s.pdf", true);
        // Stamps the text into the PDF in place; PDFTextStripper must then find it.
        DocumentSvc.stampPDF(new File(dir, "s.pdf"), "RELEASED");
        PDDocument doc = PDDocument.load(new File(dir, "s.pdf"));
        assertTrue(new PDFTextStripper().getText(doc).contains("RELEASED"));
        doc.close();
        try {
            // A text file named .pdf cannot be stamped and fails with a message starting Failed To
            // Stamp.
            DocumentSvc.stampPDF(write(new File(dir, "no.pdf"), "not a pdf"), "RELEASED");
            fail("stamped a file that is no PDF");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().startsWith("Failed To Stamp"));
        }
    }
}
