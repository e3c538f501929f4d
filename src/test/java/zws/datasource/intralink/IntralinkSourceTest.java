/*
 * Exercises IntralinkSource and the services built on it against one commonspace that is set up
 * once for the whole class. commonspace checks in five items twice through the setup workspace, so
 * part.prt reaches a second version. It then checks out drawing.drw into the conv workspace, and
 * the tests share tmp, source and drawing. The tests convert that drawing through DocumentSvc,
 * queue an image snapshot, run model checks, create a part from a start part and read the
 * as-stored bill. The last test searches through a ProiOracleSource that hands its origins on to
 * this source.
 */
package zws.datasource.intralink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;

import zws.action.intralink.Modelcheck;
import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.datasource.filesystem.FileSystemSource;
import zws.datasource.intralink.op.workspace.*;
import zws.datasource.intralinkSQL.ProiOracleSource;
import zws.origin.Origin;
import zws.search.SearchAgent;
import zws.service.datasource.DatasourceSvc;
import zws.service.document.DocumentSvc;
import zws.service.search.SearchAgentSvc;
import zws.service.synchronization.SynchronizationSvc;
import zws.util.FileUtil;

/**
 * Conversions, snapshots, model check, new parts and the intralinkSQL search, run as
 * their callers run them on the toolkit and Pro/ENGINEER stand-ins (stubs/bin).
 */
public class IntralinkSourceTest {

    /**
     * Root of every file the tests write; it is emptied only once, before the class, so workspaces
     * and files left by one test remain visible to later tests.
     */
    static File tmp = new File("/tmp/zws/test-intralink-source");
    static IntralinkSource source;
    static Metadata drawing;

    @BeforeClass
    public static void commonspace() throws Exception {
        // Runs once per class, so the imports and check-ins below accumulate under tmp for every
        // test.
        FileUtil.delete(tmp);
        source = new IntralinkSource();
        source.setName("ilink-test");
        source.setDefaultUsername("INTRALINK");
        source.setDefaultPassword("intralink");
        source.setBinPath("stubs/bin");
        source.setILLIBPath(tmp + "/illib");
        source.setEXEToolkitEnv("env.bat");
        source.setLDBPath(tmp + "/ldb");
        DatasourceSvc.add(source);
        // The texts declare what later tests check: drawing.drw has two sheets and depends on
        // asm.asm, which depends on part.prt; start_bolt.prt carries an empty MATERIAL parameter.
        load("setup", new String[] { "part.prt", "asm.asm", "drawing.drw", "start_bolt.prt", "start_bolt.drw" }, new String[] {
            "param DESCRIPTION=bolt\n", "dep part.prt\n", "sheets 2\ndep asm.asm\n", "param MATERIAL=\n", "dep start_bolt.prt\n" });
        run(new Checkin(), "setup");
        // Importing part.prt again with a new description and checking it in makes its next
        // version; the intralinkSQL test expects version 0 to say bolt and the latest to be
        // version 1.
        load("setup", new String[] { "part.prt" }, new String[] { "param DESCRIPTION=long bolt\n" });
        run(new Checkin(), "setup");
        // conv is the workspace the conversion tests read, and drawing keeps the checked-out
        // metadata whose origin they pass on.
        drawing = checkout("conv", "drawing.drw");
    }

    /**
     * Binds the op to the shared source and the named workspace, executes it, and returns the same
     * op so that callers can read its results or failures.
     */
    static IntralinkWorkspaceOp run(IntralinkWorkspaceOp op, String workspace) throws Exception {
        op.setDatasource(source);
        op.setWorkspaceName(workspace);
        op.execute();
        return op;
    }

    /**
     * All inputs are written under tmp/in, so a later call with the same name overwrites the
     * earlier file.
     */
    static File file(String name, String text) throws Exception {
        File f = new File(tmp, "in/" + name);
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /**
     * names[i] pairs with texts[i] and files are imported in array order; extra texts are ignored,
     * while a shorter texts array throws ArrayIndexOutOfBoundsException.
     */
    static void load(String workspace, String[] names, String[] texts) throws Exception {
        run(new CreateWorkspace(), workspace);
        for (int i = 0; i < names.length; i++) {
            Import im = new Import();
            im.setComponentPath(file(names[i], texts[i]).getAbsolutePath());
            run(im, workspace);
        }
    }

    /** a workspace holding the latest version of the item and its dependencies */
    static Metadata checkout(String workspace, String name) throws Exception {
        run(new CreateWorkspace(), workspace);
        // Builds bare metadata that carries only the name and an IntralinkOrigin of that name;
        // CheckoutList resolves it, and only the first result is returned, so an empty result
        // throws NoSuchElementException.
        MetadataBase m = new MetadataBase();
        m.setName(name);
        m.setOrigin(new zws.origin.IntralinkOrigin());
        ((zws.origin.IntralinkOrigin) m.getOrigin()).setName(name);
        CheckoutList checkout = new CheckoutList();
        checkout.setMetadataList(Arrays.asList(new Metadata[] { m }));
        return (Metadata) run(checkout, workspace).getResults().iterator().next();
    }

    /**
     * Returns the file's leading bytes for signature checks such as %PDF, using a single read and
     * the platform charset; any bytes not filled stay zero in the string.
     */
    static String head(File f, int length) throws Exception {
        byte[] b = new byte[length];
        java.io.FileInputStream in = new java.io.FileInputStream(f);
        in.read(b);
        in.close();
        return new String(b);
    }

    @Test
    public void drawingConversions() throws Exception {
        Origin o = drawing.getOrigin();
        String out = tmp + "/out";
        new File(out).mkdirs();
        // Each conversion takes the drawing's origin, the workspace holding it, the output folder
        // and a file name; the single-file formats are checked by their leading bytes.
        DocumentSvc.convertDRW2PS(o, "conv", out, "d.ps", null);
        assertEquals("%!PS", head(new File(out, "d.ps"), 4));
        DocumentSvc.convertDRW2PDF(o, "conv", out, "d.pdf", null);
        assertEquals("%PDF", head(new File(out, "d.pdf"), 4));
        DocumentSvc.convertDRW2HPGL(o, "conv", out, "d.hpgl", null);
        assertEquals("IN;", head(new File(out, "d.hpgl"), 3));
        // These three formats each produce a zip named after the given name plus .zip, e.g. d-dxf
        // gives d-dxf.zip, holding two entries for the two-sheet drawing.
        String[] zips = { "dxf", "cgm", "dwg" };
        DocumentSvc.convertDRW2DXF(o, "conv", out, "d-dxf", null);
        DocumentSvc.convertDRW2CGM(o, "conv", out, "d-cgm", null);
        DocumentSvc.convertDRW2DWG(o, "conv", out, "d-dwg", null);
        for (int i = 0; i < zips.length; i++) {
            ZipFile zip = new ZipFile(new File(out, "d-" + zips[i] + ".zip"));
            assertEquals(2, zip.size()); // a file a sheet
            zip.close();
        }
        // an AutoCAD drawing of the workspace, converted by the AutoCAD connector
        Import im = new Import();
        im.setComponentPath(file("plan.dwg", "AC1015\n").getAbsolutePath());
        run(im, "conv");
        // The imported DWG has no checked-out metadata, so a new origin is built from its name and
        // the datasource name to address it.
        zws.origin.IntralinkOrigin plan = new zws.origin.IntralinkOrigin();
        plan.setName("plan.dwg");
        plan.setDatasourceName(source.getName());
        DocumentSvc.convertDWG2PDF(plan, "conv", out, "plan.pdf", null);
        assertEquals("%PDF", head(new File(out, "plan.pdf"), 4));
        // the model exports stay in the workspace, for the mdimpex export
        ASMPRT2STEP step = new ASMPRT2STEP();
        // The STEP export of asm.asm is checked by finding asm.stp in conv and reading its status,
        // which must be new.
        step.setComponentName("asm.asm");
        run(step, "conv");
        FindInWorkspace find = new FindInWorkspace();
        find.setComponentName("asm.stp");
        assertEquals("new", ((Metadata) ((FindInWorkspace) run(find, "conv")).getResult()).get("status"));
        // a conversion without a converted file fails
        try {
            // The failure surfaces as an exception whose message begins with the name of the
            // target format.
            DocumentSvc.convertDRW2HPGL(o, "setup", out, "none", null);
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage().startsWith("Conversion to hpgl"));
        }
    }

    @Test
    public void drawingNotInWorkspace() throws Exception {
        // empty is a freshly created workspace, so the drawing's origin resolves to nothing in it
        // and the conversion throws with a message naming dxf.
        run(new CreateWorkspace(), "empty");
        try {
            DocumentSvc.convertDRW2DXF(drawing.getOrigin(), "empty", tmp.getPath(), "none", null);
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage().startsWith("Conversion to dxf"));
        }
    }

    @Test
    public void imageSnapshot() throws Exception {
        FileSystemSource fs = new FileSystemSource();
        // Snapshots are written through a file-system datasource registered under ilink-images,
        // the name that snapshotImage receives as its target.
        fs.setName("ilink-images");
        fs.setRoot(tmp + "/images");
        new File(tmp, "images").mkdirs();
        DatasourceSvc.add(fs);
        // A separate workspace, snap, is used so that conv stays unchanged for the other tests.
        Origin o = checkout("snap", "drawing.drw").getOrigin();
        source.snapshotImage(o, "pdf", "ilink-images", null);
        // The snapshot runs from a queue, so the loop polls every 100 ms, for at most 600 polls or
        // 60 seconds, until the queue is empty, and only then checks the file.
        for (int i = 0; i < 600 && !source.getQueuedSnapshots().isEmpty(); i++) Thread.sleep(100);
        assertEquals("%PDF", head(new File(tmp, "images/drawing.pdf"), 4));
        Collection synch = SynchronizationSvc.findAllSynchronizationRecords(o);
        // Exactly one synchronization record for the origin shows that the completed snapshot was
        // recorded; the second request below relies on that record to stay unqueued.
        assertEquals(1, synch.size());
        // a second request for a type already synchronized is not queued
        source.snapshotImage(o, "pdf", "ilink-images", null);
        assertTrue(source.getQueuedSnapshots().isEmpty());
    }

    @Test
    public void modelCheck() throws Exception {
        Modelcheck check = new Modelcheck();
        check.setDatasourceName(source.getName());
        // frame.asm is written outside any workspace, with an empty DESCRIPTION and a dependency
        // on missing.prt, which gives the two errors the report must name.
        check.setInputPath(file("frame.asm", "param DESCRIPTION=\ndep missing.prt\n").getAbsolutePath());
        check.setOutputDir(tmp + "/out");
        new File(tmp, "out").mkdirs();
        check.execute();
        // The report is named after the input file plus .mc.xml, and only its first 2000 bytes are
        // searched.
        String report = head(new File(tmp, "out/frame.asm.mc.xml"), 2000);
        assertTrue(report, report.contains("errors='2'") && report.contains("missing-component") && report.contains("empty-parameter"));
        // a model not in the workspace has no report
        ModelCheck op = new ModelCheck();
        // The workspace op ModelCheck, as opposed to the Modelcheck action above, throws a fixed
        // message when the component is not in the workspace.
        op.setComponentName("nothing.prt");
        try {
            run(op, "conv");
            fail();
        } catch (Exception expected) {
            assertEquals("ModelCheck Failure", expected.getMessage());
        }
    }

    @Test
    public void newPartFromStartPart() throws Exception {
        StartPartDefinition definition = new StartPartDefinition();
        // The convention is filled from the metadata: with type bolt, start_{type} gives
        // start_bolt, the start part imported during setup.
        definition.setStartPartNamingConvention("start_{type}");
        // Parameters are named in upper case, while the metadata keys below are lower case; the
        // assertions require MATERIAL to come out as steel and DESCRIPTION as hex bolt M8.
        definition.setProParameters("DESCRIPTION, MATERIAL");
        MetadataBase m = new MetadataBase();
        m.set("type", "bolt");
        m.set("description", "hex bolt M8");
        m.set("material", "steel");
        // Checking out start_bolt.drw into newpart also brings start_bolt.prt, its declared
        // dependency, from which the new part is made.
        checkout("newpart", definition.getStartPartName(m) + ".drw");
        AutoPartCreationOp op = new AutoPartCreationOp();
        op.setStartPart(definition.getStartPartName(m));
        // bolt_100 is created from start_bolt with the picked values, which replace the start
        // part's empty MATERIAL.
        op.setNewPartName("bolt_100");
        op.setProParameters(definition.getProParameters(m));
        run(op, "newpart");
        FindInWorkspace find = new FindInWorkspace();
        find.setComponentName("bolt_100.prt");
        Metadata part = (Metadata) ((FindInWorkspace) run(find, "newpart")).getResult();
        assertEquals("steel", part.get("MATERIAL"));
        assertEquals("hex bolt M8", part.get("DESCRIPTION"));
    }

    @Test
    public void billOfDrawing() throws Exception {
        // The stored bill of drawing.drw has asm.asm as its first child, and asm.asm's first child
        // is part.prt, as the dep lines loaded during setup declare.
        Metadata asm = (Metadata) source.getAsStoredBill(drawing.getOrigin()).getMetadata().getSubComponents().iterator().next();
        assertEquals("part.prt", ((Metadata) asm.getSubComponents().iterator().next()).getName());
    }

    @Test
    public void intralinkSQL() throws Exception {
        // The search source reads the item tables through a JDBC connection whose session uses
        // ORACLE sql_mode, and it names the IntralinkSource that serves finds, exports and bills
        // for its results.
        ProiOracleSource proi = new ProiOracleSource();
        proi.setName("proi-test");
        proi.setDriverClassName("org.mariadb.jdbc.Driver");
        proi.setConnectionURL("jdbc:mariadb://localhost:3306/proi?sessionVariables=sql_mode=ORACLE");
        proi.setUsername("zws");
        proi.setPassword("zws");
        proi.setIntralinkSourceName(source.getName());
        // The select, from and predefined where clauses are combined with the criteria into one
        // query; this where clause joins item, branch and version rows.
        proi.setSelectClause("PINAME, BRPATH, PIVREV, PIVVER, CREATEDON");
        proi.setFromClause("PDM_PRODUCTITEM PI, PDM_BRANCH BR, PDM_PRODUCTITEMVERSION PIV");
        proi.setPredefinedWhereClause("PI.PIID = BR.PIID AND BR.BRID = PIV.BRID");
        DatasourceSvc.add(proi);
        SearchAgent agent = SearchAgentSvc.find("proi-test");
        // In these criteria * is a wildcard and + joins terms with AND; only part.prt at version 0
        // matches, since version 1 fails the second term.
        agent.setCriteria("( PINAME='part*' + PIVVER='0' )");
        agent.search();
        assertEquals(1, agent.getResults().size());
        Origin part = ((Metadata) agent.getResults().iterator().next()).getOrigin();
        // handed on to the Intralink source, through the Origin-typed DatasourceBase methods
        zws.datasource.DatasourceBase base = proi;
        // The DatasourceBase methods receive a search origin; the first 22 bytes of the export
        // equal the first line imported for version 0.
        assertEquals("bolt", base.find(part, null).get("DESCRIPTION"));
        assertEquals("param DESCRIPTION=bolt", head(base.exportBinary(part, new File(tmp, "exported"), null), 22));
        agent.setCriteria("PINAME='asm.asm'");
        agent.search();
        Metadata bill = base.getAsStoredBill(((Metadata) agent.getResults().iterator().next()).getOrigin()).getMetadata();
        assertEquals("part.prt", ((Metadata) bill.getSubComponents().iterator().next()).getName());
        // The latest bill of part.prt reports version 1, made by the second check-in.
        assertEquals("1", ((Metadata) base.getLatestBill(part).getMetadata()).get("version"));
        agent.setCriteria("( PINAME='asm.asm' | PINAME='part.prt' )");
        agent.search();
        // With | joining the terms by OR, asm.asm contributes one version row and part.prt two,
        // hence three rows.
        assertEquals(3, agent.getResults().size());
        // a value with a space is one value; a failed query gives its connection back
        agent.setCriteria("PINAME='my part.prt'");
        agent.search();
        assertTrue(agent.getResults().isEmpty());
        // Taking and releasing a connection before and after the failing query, then comparing
        // identities, shows that the failed search returned its connection.
        java.sql.Connection c = proi.getConnection();
        proi.release(c);
        agent.setCriteria("NOFIELD='x'");
        try {
            agent.search();
            fail();
        } catch (java.sql.SQLException expected) {
        }
        java.sql.Connection d = proi.getConnection();
        proi.release(d);
        assertTrue(c == d);

        // without a predefined where clause, with no criteria
        proi.setSelectClause("PINAME");
        proi.setFromClause("PDM_PRODUCTITEM");
        // An empty predefined where clause leaves only the criteria to filter the single table.
        proi.setPredefinedWhereClause("");
        SearchAgent plain = proi.materializeSearchAgent();
        plain.setCriteria("PINAME='asm*'");
        plain.search();
        assertEquals(1, plain.getResults().size());
        // the row limit holds for the whole clause: the query answers one row
        zws.datasource.intralinkSQL.SearchAgent limited = (zws.datasource.intralinkSQL.SearchAgent) proi.materializeSearchAgent();
        limited.setCriteria("PINAME='part*' | PINAME='asm*'");
        // The limit applies to the query as a whole: part* and asm* together match two items, yet
        // only one row comes back.
        limited.setMaxCount(1);
        limited.executeQuery();
        assertEquals(1, limited.getResults().size());
        // With no criteria set, the search yields no rows and records no failures.
        SearchAgent none = proi.materializeSearchAgent();
        none.search();
        assertTrue(none.getResults().isEmpty() && none.getFailures().isEmpty());
    }
}
