/*
 * Runs the two DWG conversion ops against the configured "filesystem" datasource and writes into a
 * freshly emptied output folder on one of two volumes. convert does all the work: it writes a
 * small drawing and asks DWG2PDF for one PDF named after the drawing. It then asks DWGLayouts2PDF
 * for one PDF per layout, each named drawing-layout.pdf.
 */
package zws.datasource.filesystem.op;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;

import org.junit.Test;

import zws.application.Configurator;
import zws.datasource.filesystem.FileSystemSource;
import zws.service.datasource.DatasourceSvc;
import zws.util.FileUtil;

public class DWG2PDFTest {

    /**
     * Writes bracket.dwg under the datasource's dwg directory, making that directory if it is
     * absent, and replaces any earlier file, so each call gives the same two-layout drawing.
     */
    static File drawing(FileSystemSource fs) throws Exception {
        File f = new File(fs.lookupDirectory("dwg"), "bracket.dwg");
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f); // the AutoCAD stand-in reads the layouts from LAYOUT lines
        w.write("LAYOUT A1\nLAYOUT Detail\n");
        w.close();
        return f;
    }

    @Test
    public void convertsTheDrawing() throws Exception {
        convert(new File("/tmp/zws/test-dwg"));
    }

    /** the PDFs are moved out of the working folder onto another volume */
    @Test
    public void convertsIntoAnotherVolume() throws Exception {
        convert(new File("/dev/shm/zws-test-dwg"));
    }

    void convert(File out) throws Exception {
        Configurator.load();
        FileSystemSource fs = (FileSystemSource) DatasourceSvc.find("filesystem");
        // Deleting and then recreating the folder keeps PDFs from an earlier run from satisfying
        // the file assertions below.
        FileUtil.delete(out);
        out.mkdirs();

        DWG2PDF op = new DWG2PDF();
        op.setDatasource(fs);
        op.setTargetAutoCADFile(drawing(fs));
        op.setOutputDirectory(out);
        op.execute();
        assertEquals(0, op.getExitCode());
        assertTrue(new File(out, "bracket.pdf").isFile());

        DWGLayouts2PDF layouts = new DWGLayouts2PDF();
        layouts.setDatasource(fs);
        layouts.setSourceAutoCADFile(drawing(fs));
        layouts.setOutputDirectory(out);
        layouts.execute();
        // The result count is two because the drawing declares two layouts, A1 and Detail; each
        // PDF must exist and be named bracket-A1.pdf or bracket-Detail.pdf.
        assertEquals(2, layouts.getResults().size());
        for (Iterator i = layouts.getResults().iterator(); i.hasNext(); ) {
            File pdf = (File) i.next();
            assertTrue(pdf.getName(), pdf.isFile() && pdf.getName().matches("bracket-(A1|Detail)\\.pdf"));
        }
    }
}
