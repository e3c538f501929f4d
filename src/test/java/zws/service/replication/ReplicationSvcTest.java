/*
 * Runs replication policies between two nodes and checks which files land on either side.
 * startNodeB starts this node and its download file server. It then writes a properties file for
 * zws-node-b, derived from this node's settings but with its own name, ports, emptied service
 * lists and folders under B. Finally it launches that node and its file server as child Java
 * processes. The helpers a and b map a file name into each space's replicated folder, and run
 * makes every file name unique to this test run.
 */
package zws.service.replication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

import zws.EmbeddedNode;
import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.datasource.filesystem.FileSystemSource;
import zws.replication.policy.BroadcastPolicy;
import zws.replication.policy.MultiSynchPolicy;
import zws.replication.policy.ReplicationPolicy;
import zws.replication.report.ConflictReport;
import zws.service.datasource.DatasourceSvc;
import zws.service.replication.policy.ReplicationPolicySvc;
import zws.service.space.DataSpaceSvc;
import zws.util.FileUtil;

/**
 * Replication between this node (zws-node, space fs-a) and a second node process,
 * zws-node-b (space fs-b), both on this machine.
 */
public class ReplicationSvcTest {

    /**
     * Working folder of zws-node-b; its config, its logs and every one of its folder settings live
     * under this folder.
     */
    public static File B = new File("/tmp/zws/node-b");
    /**
     * Base-36 form of the nanosecond clock, shared by all tests of the class, so file and policy
     * names differ from those left by earlier runs.
     */
    static String run = Long.toString(System.nanoTime(), 36);

    /** starts this node and its download server, then zws-node-b (its node and download server) */
    @BeforeClass
    public static synchronized void startNodeB() throws Exception {
        // The node-b-started property is set only at the end of this method, so a later call
        // returns at once while B still exists; ReplicationPolicySvcTest calls this method
        // directly. Being synchronized, the method cannot start node b twice from two threads at
        // once.
        if (B.exists() && null != Properties.get("node-b-started")) return;
        EmbeddedNode.start();
        try {
            webserver.FileServer.start(Integer.parseInt(Properties.get(Names.DOWNLOAD_SERVER_PORT)),
                    Properties.get(Names.DOWNLOAD_SERVER_PATH), new File(Properties.get(Names.DOWNLOAD_REPOSITORY)));
        } catch (java.net.BindException running) {
        }
        // Both replicated folders are emptied before node b starts, so only this run's files are
        // seen; a("") is fs-a's replicated folder itself.
        FileUtil.delete(a(""));
        FileUtil.delete(B);
        // Node b's configuration starts as a copy of every property of this node.
        java.util.Properties p = new java.util.Properties();
        for (Iterator i = Properties.keys().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            p.setProperty(key, Properties.get(key));
        }
        // Two free ports are taken, one for node b's server and one for its download server. Both
        // nodes' addresses are written so each can reach the other. The search agent, printer,
        // report and replication policy lists are emptied, and only the filesystem datasource is
        // kept.
        String port = freePort();
        String[] b = {"server-name", "zws-node-b", "server-port", port, "datasources", "filesystem", "search-agents", "",
            "printers", "", "reports", "", "replication-policies", "", "download-server-port", freePort(),
            "node-address.zws-node", "127.0.0.1:" + Properties.get("server-port"), "node-address.zws-node-b", "127.0.0.1:" + port};
        for (int idx = 0; idx < b.length; idx += 2) p.setProperty(b[idx], b[idx + 1]);
        String[] dirs = {"datasource.filesystem.root", "path-package-root", "download-repository", "data-dir", "local-dir", "temp-dir", "working-dir"};
        // Each folder setting points to a subfolder of B named after its key, so node b's
        // filesystem root is B/datasource.filesystem.root, the path that b() relies on.
        for (int idx = 0; idx < dirs.length; idx++) p.setProperty(dirs[idx], new File(B, dirs[idx]).getPath());
        B.mkdirs();
        File config = new File(B, "designstate.properties");
        p.store(new FileOutputStream(config), "zws-node-b");
        // This node also learns node b's address, so that it can route to zws-node-b.
        Properties.set("node-address.zws-node-b", "127.0.0.1:" + port);
        start(config, "webserver.FileServer");
        File log = start(config, "zws.StartNode");
        // Checks node b's log for "serves at" every 200 ms, up to 600 times (about two minutes);
        // after that the setup goes on regardless.
        for (int idx = 0; idx < 600 && !new String(Files.readAllBytes(log.toPath())).contains("serves at"); idx++) Thread.sleep(200);
        Properties.set("node-b-started", "true");
    }

    /**
     * Binds port 0 so the system picks a free port, then releases it and returns the number as
     * text.
     */
    public static String freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return String.valueOf(s.getLocalPort());
    }

    /**
     * Launches main in a new JVM with this JVM's class path and with the config file as the
     * Properties.LOCATION system property. Its output and errors go to B/<main>.log, which this
     * method returns. A shutdown hook destroys the process when this JVM exits, so node b lives
     * for the rest of the test run.
     */
    static File start(File config, String main) throws Exception {
        File log = new File(B, main + ".log");
        final Process p = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-D" + Properties.LOCATION + "=" + config.getPath(), main}).redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() { p.destroy(); }
        });
        return log;
    }

    /** the file of space fs-a (this node) */
    public static File a(String name) throws Exception {
        // fs-a's files live in the replicated folder under the root of this node's filesystem
        // datasource.
        return new File(((FileSystemSource) DatasourceSvc.find("filesystem")).getRoot(), "replicated/" + name);
    }

    /** the file of space fs-b (zws-node-b) */
    public static File b(String name) {
        return new File(B, "datasource.filesystem.root/replicated/" + name);
    }

    public static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    public static String read(File f) throws Exception {
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : null;
    }

    @Test
    public void replicateMovesTheUpdatesOfSpacesIntoTheOtherNodeOnce() throws Exception {
        write(a("a1-" + run + ".dwg"), "a1");
        write(a("a2-" + run + ".dwg"), "a2");
        ReplicationPolicy p = ReplicationPolicySvc.find("fs-a-to-b");
        // The configured fs-a-to-b policy copies fs-a's new files into fs-b.
        ReplicationSvc.replicate(p);
        assertEquals("a1", read(b("a1-" + run + ".dwg")));
        assertEquals("a2", read(b("a2-" + run + ".dwg")));
        // The copy's modification time is kept to show that the second replicate does not write
        // the file again.
        long t = b("a1-" + run + ".dwg").lastModified();
        ReplicationSvc.replicate(p);
        // After replication, no updates are left pending from fs-a to fs-b.
        assertEquals(0, DataSpaceSvc.getAvailableUpdates(DataSpaceSvc.find("fs-a"), DataSpaceSvc.find("fs-b")).size());
        assertEquals(t, b("a1-" + run + ".dwg").lastModified());

        // fs-a has nothing for fs-b: fs-b's update still reaches fs-a
        write(b("b1-" + run + ".dwg"), "b1");
        // This policy is built here rather than looked up from the configuration, and is given
        // only a name and the two source spaces.
        MultiSynchPolicy m = new MultiSynchPolicy();
        m.setName("sync-" + run);
        m.setSourceSpaces("fs-a, fs-b");
        ReplicationSvc.replicate(m);
        assertEquals("b1", read(a("b1-" + run + ".dwg")));
    }

    @Test
    public void designAndPackageOperationsOfAPolicy() throws Exception {
        ReplicationPolicy p = ReplicationPolicySvc.find("fs-a-to-b");
        write(a("d1-" + run + ".dwg"), "d1");
        // replicateDesign alone carries the new d1 over to fs-b.
        ReplicationSvc.replicateDesign(p);
        assertEquals("d1", read(b("d1-" + run + ".dwg")));

        // c1 differs between the two sides, which makes it a conflict; c2 exists only on fs-a.
        write(a("c1-" + run + ".dwg"), "c1 of a");
        write(b("c1-" + run + ".dwg"), "c1 of b");
        write(a("c2-" + run + ".dwg"), "c2");
        // Generating the package writes an archive under the package root, named after the policy
        // and both spaces, without changing fs-b yet.
        ReplicationSvc.generateReplicationPackage(p, null);
        assertTrue(new File(Properties.get(Names.PATH_PACKAGE_ROOT), "fs-a-to-b.fs-a-2-fs-a-to-b.fs-b.tar.gz").exists());
        assertFalse(b("c2-" + run + ".dwg").exists());
        // Importing the package applies it: c2 arrives, while the conflicting c1 keeps fs-b's text
        // and shows up in the conflict report.
        ReplicationSvc.importReplicationPackage(p);
        assertEquals("c2", read(b("c2-" + run + ".dwg")));
        assertEquals("c1 of b", read(b("c1-" + run + ".dwg")));
        ConflictReport r = (ConflictReport) ReplicationSvc.reportConflicts(p).iterator().next();
        // The target route is the domain, the node and the datasource joined by dots.
        assertEquals("fs-a-to-b zws-domain.zws-node-b.filesystem", r.getPolicyName() + " " + r.getTargetRoute());
        assertTrue(r.getConflicts().toString().startsWith("[name:c1-" + run + ".dwg"));

        // A fresh package synchronized onto fs-b still leaves c1 as fs-b has it, and leaves no
        // updates pending from fs-a to fs-b.
        ReplicationSvc.generateReplicationPackage(p, null);
        ReplicationSvc.synchronizeReplicationPackage(p);
        assertEquals("c1 of b", read(b("c1-" + run + ".dwg")));
        assertEquals(0, DataSpaceSvc.getAvailableUpdates(DataSpaceSvc.find("fs-a"), DataSpaceSvc.find("fs-b")).size());
    }

    @Test
    public void aPolicyOperationThatFailsThrows() throws Exception {
        // Each policy lacks something its operation needs: noSource has no source space,
        // unpackaged never had its package generated, and m is a multi-synch policy, for which
        // generating a package must throw.
        BroadcastPolicy noSource = new BroadcastPolicy();
        noSource.setName("no-source-" + run);
        noSource.setTargetSpaces("fs-b");
        BroadcastPolicy unpackaged = new BroadcastPolicy(); // its package was never generated
        unpackaged.setName("unpackaged-" + run);
        unpackaged.setSourceSpace(DataSpaceSvc.find("fs-a"));
        unpackaged.setTargetSpaces("fs-b");
        MultiSynchPolicy m = new MultiSynchPolicy();
        m.setName("m-" + run);
        m.setSourceSpaces("fs-a, fs-b");
        // Each operation runs in its own try, so one failure does not skip the rest. Reaching fail
        // means that operation returned normally, and the AssertionError that fail throws is an
        // Error, not an Exception, so the catch does not swallow it.
        for (int idx = 0; idx < 5; idx++) {
            try {
                if (0 == idx) ReplicationSvc.replicate((ReplicationPolicy) noSource);
                if (1 == idx) ReplicationSvc.replicateDesign((ReplicationPolicy) noSource);
                if (2 == idx) ReplicationSvc.generateReplicationPackage(m, null);
                if (3 == idx) ReplicationSvc.importReplicationPackage(unpackaged);
                if (4 == idx) ReplicationSvc.synchronizeReplicationPackage(unpackaged);
                fail("operation " + idx + " failed unseen");
            } catch (Exception expected) {
            }
        }
    }
}
