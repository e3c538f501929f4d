/*
 * Tests the configured SQLSource named sql: searches through SearchAgentServiceEJB, the return of
 * connections after failed queries, row lookups by origin, and binary retrieval. startFTPServer
 * runs once: it starts an Apache FTP server on port 2121 whose user zws is rooted at the test
 * resources, then loads the configuration and looks up the source, and stopFTPServer stops it.
 * Origins are built from six |-separated fields, the fifth being the row's unique ID (number and
 * revision joined by a comma) and the last the file name.
 */
package zws.datasource.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import zws.Server;
import zws.application.Configurator;
import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.data.Metadata;
import zws.datasource.filesystem.FileSystemSource;
import zws.datasource.pkg.PackageSourceBase;
import zws.exception.FailedToTransferFile;
import zws.origin.Origin;
import zws.origin.OriginMaker;
import zws.security.Authentication;
import zws.service.datasource.DatasourceSvc;
import zws.service.document.DocumentSvc;
import zws.service.search.SearchAgentServiceEJB;
import zws.util.FileUtil;

/**
 * The configured SQL datasource "sql" over the tests' table (sql/zws_sqldata.sql), its
 * binaries served by a real FTP server from src/test/resources/ftp.
 */
public class SQLSourceTest {

    private static FtpServer ftp;
    private static SQLSource sql;
    /**
     * The credentials passed to every search and lookup.
     */
    private static Authentication ID = new Authentication("tester", "secret");

    @BeforeClass
    public static void startFTPServer() throws Exception {
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(2121);
        server.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("zws");
        user.setPassword("zws");
        // The home directory is the resources folder, so the FTP paths the source requests are
        // resolved from there.
        user.setHomeDirectory(new File("src/test/resources/ftp").getAbsolutePath());
        server.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        server.getUserManager().save(user);
        ftp = server.createServer();
        ftp.start();
        new File(Properties.get(Names.DOWNLOAD_REPOSITORY)).mkdirs(); // the node's web server makes it
        // A configuration failure is printed rather than thrown, so startup goes on and the lookup
        // below still runs.
        try {
            Configurator.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sql = (SQLSource) DatasourceSvc.find("sql");
    }

    @AfterClass
    public static void stopFTPServer() {
        ftp.stop();
    }

    /**
     * Reduces results to uniqueID=name strings in a TreeSet, giving a sorted list free of
     * duplicates whatever the row order, e.g. [A-100,A=a-100.dwg, A-200,A=a-200.dwg].
     */
    private static String rows(Collection c) {
        TreeSet s = new TreeSet();
        for (Iterator i = c.iterator(); i.hasNext();) {
            Origin o = ((Metadata) i.next()).getOrigin();
            s.add(o.getUniqueID() + "=" + o.getName());
        }
        return s.toString();
    }

    @Test
    public void theAgentAnswersOneMetadataPerRowWithItsOrigin() throws Exception {
        SearchAgentServiceEJB service = new SearchAgentServiceEJB();
        // & joins terms with AND, | with OR, and * is a wildcard; the two numbers after the
        // ascending flag are an offset and a count, where a count of 0 means no limit.
        assertEquals("[A-100,A=a-100.dwg, A-200,A=a-200.dwg]", rows(service.search("sql", "[number=A* & rev=A]", null, null, true, 0, 0, ID)));
        assertEquals("[A-100,B=a-100b.dwg, B-300,A=b-300.dwg]", rows(service.search("sql", "[rev=B] | [title=Cover*]", null, null, true, 0, 0, ID)));
        assertEquals(1, service.search("sql", "[number=A*]", null, null, true, 0, 1, ID).size());
        // an offset or an order is applied to all the rows, then cut
        assertEquals(1, service.search("sql", "[number=A*]", null, null, true, 1, 1, ID).size());
        // Ordering by title descending and taking one row gives A-200,A, so the sort is applied
        // before the cut.
        assertEquals("[A-200,A=a-200.dwg]", rows(service.search("sql", "[number=A*]", null, "title", false, 0, 1, ID)));
        Metadata m = (Metadata) service.search("sql", "[title='Cover plate' & rev=A]", null, null, true, 0, 0, ID).iterator().next();
        // An origin's string form is the domain, the server name, sql twice, the unique ID and the
        // file name, joined by |.
        assertEquals(Server.getDomainName() + "|" + Server.getName() + "|sql|sql|B-300,A|b-300.dwg", m.getOrigin().toString());
        assertEquals("Cover plate", m.get("title"));
    }

    @Test
    public void criteriaValuesAreBoundAsParameters() throws Exception {
        SearchAgentServiceEJB service = new SearchAgentServiceEJB();
        // The quote stays part of the bound value, so it matches nothing instead of breaking the
        // statement.
        assertEquals("[]", rows(service.search("sql", "[title=\"O'Brien\"]", null, null, true, 0, 0, ID)));
        // < compares as strings: both A-100 rows and A-200 sort before B.
        assertEquals("[A-100,A=a-100.dwg, A-100,B=a-100b.dwg, A-200,A=a-200.dwg]", rows(service.search("sql", "[number<B]", null, null, true, 0, 0, ID)));
        // A null criteria string yields no rows.
        assertEquals("[]", rows(service.search("sql", null, null, null, true, 0, 0, ID)));
    }

    @Test
    public void aFailedQueryGivesItsConnectionBack() throws Exception {
        Connection c = sql.getConnection();
        sql.release(c);
        // The table name is saved so that the finally block restores it for the other tests even
        // if the assertion fails.
        String table = sql.getTableName();
        try {
            new SearchAgentServiceEJB().search("sql", "[nofield=x]", null, null, true, 0, 0, ID);
            fail();
        } catch (RemoteException expected) {
        }
        try {
            // A unique ID lacking its revision part, A-100, makes find throw SQLException.
            sql.find(OriginMaker.materialize("d|n|sql|sql|A-100|a-100.dwg"), ID);
            fail();
        } catch (SQLException expected) {
        }
        try {
            sql.setTableName("nosuch");
            sql.contains(OriginMaker.materialize("d|n|sql|sql|A-100,A|a-100.dwg"), ID);
            fail();
        } catch (SQLException expected) {
        } finally {
            sql.setTableName(table);
        }
        Connection d = sql.getConnection();
        sql.release(d);
        // The same connection instance before and after the three failures shows that each failing
        // call released it.
        assertSame(c, d);
    }

    @Test
    public void containsAnswersWhetherTheRowExists() throws Exception {
        Origin o = sql.createOrigin(sql.find(OriginMaker.materialize("d|n|sql|sql|A-200,A|a-200.dwg"), ID));
        assertTrue(sql.contains(o, ID));
        // Revision Z has no row, so contains answers false instead of throwing.
        assertFalse(sql.contains(OriginMaker.materialize("d|n|sql|sql|A-200,Z|a-200.dwg"), ID));
    }

    @Test
    public void binariesAreFetchedOverFTPForDocumentsAndPackages() throws Exception {
        Origin o = OriginMaker.materialize("d|n|sql|sql|A-100,B|a-100b.dwg");
        URL url = DocumentSvc.getURL(o);
        assertTrue(url.getPath().endsWith("/a-100b.dwg"));
        // The path segment from file_ onward names the copy downloaded into the download
        // repository, and its bytes are compared with the FTP resource.
        File copy = new File(Properties.get(Names.DOWNLOAD_REPOSITORY), url.getPath().substring(url.getPath().indexOf("/file_") + 1));
        assertEquals("AC1015 stand-in drawing A-100 rev B\n", new String(java.nio.file.Files.readAllBytes(copy.toPath())));

        // Packages are built under a new temporary root, so each run starts empty.
        Properties.set(Names.PATH_PACKAGE_ROOT, java.nio.file.Files.createTempDirectory("packages").toString());
        Collection updates = new java.util.Vector();
        updates.add(sql.find(o, ID));
        zws.pkg.DataPackage dPkg = sql.createPackage("sql-test", updates, null, false, ID);
        PackageSourceBase pkg = new PackageSourceBase();
        pkg.setName("sql-test");
        File f = new File(Properties.get(Names.TEMP_DIR), "sql-test.dwg");
        // Reads back the package's first listed component binary through a package datasource of
        // the same name, and compares its size with the downloaded copy.
        FileUtil.save(pkg.findBinary(((Metadata) pkg.listComponents(ID).iterator().next()).getOrigin(), ID), f, true);
        assertEquals(copy.length(), f.length());

        // the rows imported into the file system, each under its origin's name
        FileSystemSource fs = new FileSystemSource();
        // The nanoTime suffix gives each run a fresh datasource name.
        fs.setName("fs-sql-" + System.nanoTime());
        fs.setRoot(java.nio.file.Files.createTempDirectory("fs").toString());
        // Importing the package gives one item, stored under drawings with its origin's file name.
        assertEquals(1, fs.importPackage(dPkg, null, false, ID).size());
        assertEquals(copy.length(), new File(fs.getRoot(), "drawings/a-100b.dwg").length());
    }

    @Test
    public void theFinderFailsForAMissingRowOrFile() throws Exception {
        // Both unique IDs must end in FailedToTransferFile, so a missing file is reported with the
        // same exception as a missing row.
        String[] uids = {"C-400,A", "C-999,A"};
        for (int idx = 0; idx < uids.length; idx++) {
            try {
                sql.findBinary(OriginMaker.materialize("d|n|sql|sql|" + uids[idx] + "|c.dwg"), ID);
                fail(uids[idx]);
            } catch (FailedToTransferFile expected) {
            }
        }
    }
}
