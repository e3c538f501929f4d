/*
 * Runs the package jobs of a datasource through FileSystemSource datasources made over temporary
 * folders. It covers creating packages and tarballs, reading them back through PackageSourceBase,
 * importing, synchronizing, conflict reports, unpacking tarballs and image snapshots. Each test
 * points the package root at a new temporary folder. It also captures the Alert logger's output in
 * a StringWriter, so the messages the jobs log can be checked. tearDown sets
 * STOP_PACKAGE_IMPORT_ON_ERROR back to true because one test sets it to false.
 */
package zws.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zws.Alert;
import zws.Server;
import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.data.Metadata;
import zws.datasource.filesystem.FileSystemSource;
import zws.datasource.pkg.PackageSourceBase;
import zws.origin.Origin;
import zws.pkg.DataPackage;
import zws.replication.report.ConflictBase;
import zws.replication.report.ConflictReport;
import zws.security.Authentication;
import zws.service.packaging.PackagingSvc;
import zws.service.synchronization.SynchronizationSvc;
import zws.util.FileUtil;

/**
 * The package jobs of a datasource, run through FileSystemSource.
 */
public class PackageJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Authentication ID = new Authentication("tester", "secret");
    /**
     * The current nanoTime in base 36. It is appended to datasource names so that each test
     * instance uses names of its own when recording synchronizations.
     */
    private String run = Long.toString(System.nanoTime(), 36);
    private StringWriter alerts = new StringWriter();
    private WriterAppender appender = new WriterAppender(new SimpleLayout(), alerts);

    @Before
    public void setUp() throws Exception {
        // A new package root for each test, so tarballs and unpacked packages from one test are
        // not listed by another.
        Properties.set(Names.PATH_PACKAGE_ROOT, tmp.newFolder("packages").getPath());
        // Alert messages are captured from here on. tearDown detaches the appender again, so
        // appenders do not pile up on the shared logger.
        Logger.getLogger(Alert.class).addAppender(appender);
    }

    @After
    public void tearDown() {
        Logger.getLogger(Alert.class).removeAppender(appender);
        // Puts the stop-on-error setting back for later tests, after
        // anImportErrorStopsTheImportUnlessConfiguredNotTo turns it off.
        Properties.set(Names.STOP_PACKAGE_IMPORT_ON_ERROR, "true");
    }

    /** a file system datasource over a new folder holding the files */
    private FileSystemSource fs(String name, String[] files) throws Exception {
        FileSystemSource fs = new FileSystemSource();
        // The datasource name carries the run suffix, while its root folder under the temporary
        // folder uses the plain name, e.g. "src".
        fs.setName(name + "-" + run);
        File root = new File(tmp.getRoot(), name);
        fs.setRoot(root.getPath());
        for (int idx = 0; idx < files.length; idx++) {
            File f = new File(root, files[idx]);
            f.getParentFile().mkdirs();
            // Each file's content is its own relative path, e.g. "parts/a.prt", which
            // createPackageMakesTheNamedPackageAndTarball reads back.
            FileUtil.save(new java.io.ByteArrayInputStream(files[idx].getBytes()), f, true);
            f.setLastModified(1262304000000L); // created at the same time: imported together
        }
        return fs;
    }

    private Collection items(FileSystemSource fs, String[] files) throws Exception {
        Collection c = new Vector();
        for (int idx = 0; idx < files.length; idx++) {
            // Each file is turned into the datasource's item, in the order of the array. The tests
            // later cast these items to Metadata.
            c.add(fs.unmarshallFile(new File(fs.getRoot(), files[idx])));
        }
        return c;
    }

    /**
     * The items keep this order, so the first item of items(src, PARTS) is always a.prt.
     */
    private static String[] PARTS = {"parts/a.prt", "parts/b.drw"};

    @Test
    public void createPackageMakesTheNamedPackageAndTarball() throws Exception {
        FileSystemSource src = fs("src", PARTS);
        DataPackage p = src.createPackage("p", items(src, PARTS), null, false, ID);
        // The package's full name joins this server's domain, this server's name and the given
        // name "p" with dots.
        assertEquals(Server.getDomainName() + "." + Server.getName() + ".p", p.getDomainName() + "." + p.getServerName() + "." + p.getName());
        File root = new File(Properties.get(Names.PATH_PACKAGE_ROOT));
        // Without a tarball name, the tarball is named after the package: p.tar.gz under the
        // package root.
        assertTrue(new File(root, "p.tar.gz").exists());

        // When a tarball name is given, the package is still named "d", but its tarball is
        // d-tarball.tar.gz.
        p = src.createDesignPackage("d", items(src, PARTS), "d-tarball", false, ID);
        assertEquals("d", p.getName());
        assertTrue(new File(root, "d-tarball.tar.gz").exists());
        // A PackageSourceBase named "d" reads the created package back: two items, with their
        // binaries.
        PackageSourceBase pkg = new PackageSourceBase();
        pkg.setName("d");
        Collection c = pkg.listComponents(ID);
        assertEquals(2, c.size());
        Origin o = ((Metadata) c.iterator().next()).getOrigin();
        // The binary found for the first item's origin holds what fs wrote, which is "parts/" plus
        // the item's name.
        assertEquals("parts/" + o.getName(), new String(read(pkg.findBinary(o, ID))));

        // An empty or null item collection gives no package; null is returned for both
        // createPackage and createDesignPackage.
        assertNull(src.createPackage("e", new Vector(), null, false, ID));
        assertNull(src.createDesignPackage("e", null, null, false, ID));

        Collection gone = items(src, PARTS);
        // The items are read before b.drw is deleted, so the package refers to a missing file and
        // creation throws FileNotFoundException.
        new File(src.getRoot(), PARTS[1]).delete();
        try {
            src.createPackage("g", gone, null, false, ID);
            fail("a package without the removed file");
        } catch (java.io.FileNotFoundException expected) {
        }
    }

    @Test
    public void listingFailsOnAnItemThatCannotBeRead() throws Exception {
        PackageSourceBase pkg = new PackageSourceBase();
        pkg.setName("q");
        // The sub-component's quantity "two" is not a number, so this item cannot be read.
        String xml = "<metadata origin=\"d|n|filesystem|src|1|a.prt\"><sub-component origin=\"d|n|filesystem|src|1|b.prt\" quantity=\"two\"/></metadata>";
        // Saved as a.xml straight into the package root of "q", where listComponents finds its
        // items.
        FileUtil.save(new java.io.ByteArrayInputStream(xml.getBytes()), new File(pkg.getPackageRoot(), "a.xml"), true);
        try {
            pkg.listComponents(ID);
            fail();
        } catch (org.xml.sax.SAXException expected) {
            // The SAXException wraps the NumberFormatException, so one unreadable item makes the
            // whole listing fail instead of being skipped.
            assertTrue(expected.getException() instanceof NumberFormatException);
        }
    }

    /**
     * Copies the stream one byte at a time until read returns -1, then closes it.
     */
    private static byte[] read(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b = in.read(); -1 < b; b = in.read()) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void importTransfersEachItemOnceRecordsAndAlertsIt() throws Exception {
        FileSystemSource src = fs("src", PARTS);
        FileSystemSource dst = fs("dst", new String[0]);
        // Importing the two-item package into an empty datasource returns one record per item and
        // stores the files at the same relative paths.
        Collection records = dst.importPackage(src.createPackage("p", items(src, PARTS), null, false, ID), null, false, ID);
        assertEquals(2, records.size());
        assertTrue(new File(dst.getRoot(), "parts/b.drw").exists());
        Origin a = ((Metadata) items(src, PARTS).iterator().next()).getOrigin();
        // The import records the source origin as synchronized to dst.
        assertTrue(SynchronizationSvc.isSynchronizedToDatasource(a, dst));
        assertTrue(alerts.toString().contains("Transfered 2 Files To " + dst.getName()));
        // The alert text also names each item, as "==" followed by its unique ID display, checked
        // here for a.prt.
        assertTrue(alerts.toString().contains("==" + a.getUniqueIDDisplay()));

        // already synchronized: skipped
        records = dst.importDesignPackage(src.createPackage("p", items(src, PARTS), null, false, ID), null, false, false, ID);
        // The first import recorded both items as synchronized to dst, so this design import
        // transfers nothing: zero records and "Transfered 0 Files".
        assertEquals(0, records.size());
        assertTrue(alerts.toString().contains("Transfered 0 Files To " + dst.getName()));

        // synchronizing records the items without storing them (replication runs without an identity)
        FileSystemSource other = fs("other", new String[0]);
        // Both createPackage and synchronizePackage get a null identity here, and the call still
        // returns one record for each of the two items.
        assertEquals(2, other.synchronizePackage(src.createPackage("p", items(src, PARTS), null, false, null), null, false, null).size());
        // Synchronizing writes no file into other's root, yet the source origin is still recorded
        // as synchronized to it.
        assertFalse(new File(other.getRoot(), "parts/a.prt").exists());
        assertTrue(SynchronizationSvc.isSynchronizedToDatasource(a, other));
    }

    @Test
    public void anImportErrorStopsTheImportUnlessConfiguredNotTo() throws Exception {
        FileSystemSource src = fs("src", PARTS);
        FileSystemSource dst = fs("dst", new String[0]);
        // The parent is made first, so createNewFile can put a plain file where dst's root folder
        // should be.
        dst.getRoot().getParentFile().mkdirs();
        dst.getRoot().createNewFile(); // no folder can be made under it
        try {
            // No item can be stored under a file, so with stopping on error the import throws an
            // IOException.
            dst.importPackage(src.createPackage("p", items(src, PARTS), null, false, ID), null, false, ID);
            fail();
        } catch (java.io.IOException expected) {
        }
        Properties.set(Names.STOP_PACKAGE_IMPORT_ON_ERROR, "false");
        // With stopping turned off, the error does not escape; the import returns no records
        // because no item could be stored.
        assertEquals(0, dst.importPackage(src.createPackage("p", items(src, PARTS), null, false, ID), null, false, ID).size());
    }

    @Test
    public void conflictsAreTheRootItemsWhoseNameIsTakenInTheTarget() throws Exception {
        FileSystemSource src = fs("src", PARTS);
        // dst already holds a.prt, but in folder "old", so the names clash even though the paths
        // differ.
        FileSystemSource dst = fs("dst", new String[] {"old/a.prt"});
        DataPackage p = src.createPackage("p", items(src, PARTS), null, false, ID);
        ConflictReport report = dst.reportConflicts(p, ID);
        // Only a.prt conflicts, because no file named b.drw exists in dst.
        assertEquals(1, report.getConflicts().size());
        ConflictBase conflict = (ConflictBase) report.getConflicts().iterator().next();
        assertEquals("name:a.prt", conflict.getType() + ":" + conflict.getName());
        // The conflict's origin is dst's existing file; the second '|'-separated field of its
        // unique ID is its folder "old".
        assertEquals("old", conflict.getOrigin().getUniqueID().split("\\|")[1]);

        report = fs("empty", new String[0]).reportConflicts(p, ID);
        // Even with nothing in conflict, the report holds one entry, whose type is "no-conflicts".
        assertEquals("no-conflicts", ((ConflictBase) report.getConflicts().iterator().next()).getType());

        // an import of the reported package (already unpacked) leaves the conflicting file as it is
        zws.EmbeddedNode.start();
        // The package p was already unpacked when reportConflicts ran, and the node has been
        // started. The import gives a single record, and a.prt is not written under parts/.
        Collection records = dst.importPackage(p, null, false, ID);
        assertEquals(1, records.size());
        assertFalse(new File(dst.getRoot(), "parts/a.prt").exists());
    }

    @Test
    public void unpackTarballsUnpacksEachTarballOfThePackageRoot() throws Exception {
        FileSystemSource src = fs("src", PARTS);
        // createPackage makes p.tar.gz. clear empties the unpacked package, as the zero count
        // shows, so the items can only come back from the tarball.
        src.createPackage("p", items(src, PARTS), null, false, ID);
        PackageSourceBase pkg = new PackageSourceBase();
        pkg.setName("p");
        pkg.clear();
        assertEquals(0, pkg.listComponents(ID).size());
        // Unpacking brings back both PARTS as root components and removes p.tar.gz afterwards.
        PackagingSvc.unpackTarballs();
        assertEquals(2, pkg.listRootComponents(ID).size());
        assertFalse(new File(Properties.get(Names.PATH_PACKAGE_ROOT), "p.tar.gz").exists());
    }

    @Test
    public void snapshotImageSkipsAnImageTypeAlreadySynchronized() throws Exception {
        FileSystemSource src = fs("src", PARTS);
        Origin drw = ((Metadata) items(src, new String[] {"parts/b.drw"}).iterator().next()).getOrigin();
        // The pdf origin is in a folder named with the run suffix. It is recorded as synchronized
        // from the drawing, so a pdf image of b.drw already exists.
        Origin pdf = zws.origin.OriginMaker.materialize("d|n|filesystem|pdfs-" + run + "|1|b.pdf");
        SynchronizationSvc.record(drw, pdf);
        // The pdf request is skipped because a pdf image is already recorded; the igs request is
        // not skipped.
        src.snapshotImage(drw, "pdf", "pdfs", ID);
        src.snapshotImage(drw, "igs", "igs", ID);
        // Snapshots run from a queue, so the test waits for it to empty, at most 50 times 100 ms,
        // which is 5 seconds.
        for (int i = 0; i < 50 && !src.getQueuedSnapshots().isEmpty(); i++) {
            Thread.sleep(100);
        }
        String log = alerts.toString();
        // Equal first and last positions mean the failure message appears at most once, so the two
        // requests did not both fail.
        assertEquals(log.indexOf("Failed To Generate Image Snapshot"), log.lastIndexOf("Failed To Generate Image Snapshot"));
        assertTrue(log.contains("igs"));
    }
}
