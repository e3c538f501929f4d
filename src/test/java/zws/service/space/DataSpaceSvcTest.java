/*
 * Tests the data space registry. A space names a domain, a server, a datasource and an agent
 * called space- plus its own name. For spaces on this node, the service also registers search
 * agents. local() registers a new filesystem datasource over a temporary folder plus a space on
 * it, and names() turns results into a sorted list of names for comparison. Available updates are
 * the source items not yet recorded as synchronized to the target, and SynchronizationSvc.record
 * changes that record.
 */
package zws.service.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zws.Server;
import zws.application.Configurator;
import zws.data.Metadata;
import zws.datasource.filesystem.FileSystemSource;
import zws.exception.InvalidConfiguration;
import zws.exception.InvalidRouting;
import zws.exception.NameNotFound;
import zws.service.datasource.DatasourceSvc;
import zws.service.search.SearchAgentSvc;
import zws.service.synchronization.SynchronizationSvc;
import zws.space.DataSpace;

public class DataSpaceSvcTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so each test gets its own base-36 value here.
     */
    private String run = Long.toString(System.nanoTime(), 36);

    /**
     * Builds a space whose criteria match any name; nothing is registered until DataSpaceSvc.add
     * or update is called.
     */
    static DataSpace space(String name, String serverName, String datasourceName) {
        DataSpace s = new DataSpace();
        s.setName(name);
        s.setDomainName(Server.getDomainName());
        s.setServerName(serverName);
        s.setDatasourceName(datasourceName);
        s.setSearchAgentName("space-" + name);
        s.setSpaceCriteria("( name='*' )");
        return s;
    }

    /** a space of this node over a new file system datasource holding the files */
    private DataSpace local(String[] files) throws Exception {
        // The datasource must be registered before the space, because adding a space whose
        // datasource is missing throws InvalidConfiguration.
        FileSystemSource fs = new FileSystemSource();
        fs.setName("fs-" + run);
        fs.setRoot(tmp.getRoot().getPath());
        DatasourceSvc.add(fs);
        // The empty files created in the temporary root become the space's items.
        for (int idx = 0; idx < files.length; idx++) new File(tmp.getRoot(), files[idx]).createNewFile();
        DataSpace s = space("local-" + run, Server.getName(), fs.getName());
        DataSpaceSvc.add(s);
        return s;
    }

    /**
     * A sorted set makes the comparison independent of result order and collapses duplicates; for
     * example, c.dwg, a.dwg, b.dwg gives [a.dwg, b.dwg, c.dwg].
     */
    static String names(Collection c) {
        TreeSet names = new TreeSet();
        for (Iterator i = c.iterator(); i.hasNext(); ) names.add(((Metadata) i.next()).getName());
        return names.toString();
    }

    @Test
    public void aSpaceWhoseConfigurationFailsIsNotKept() throws Exception {
        try {
            DataSpaceSvc.add(space("local-" + run, Server.getName(), "fs-" + run));
            fail("its datasource is not there yet");
        } catch (InvalidConfiguration expected) {
        }
        // After the failure, the same space name can be added once its datasource exists, which
        // shows the failed space was not kept.
        local(new String[0]);
    }

    @Test
    public void theRegistryHoldsTheConfiguredSpacesAndTheAgentsOfTheLocalOnes() throws Exception {
        // Reloads the configuration so the configured spaces fs-a and fs-b are registered.
        Configurator.load();
        assertEquals("zws-node-b", DataSpaceSvc.find("fs-b").getServerName());
        assertTrue(DataSpaceSvc.getDataSpaceNames().contains("fs-a"));
        // A local space gets three agents, space-<name>, space-<name>-latest and
        // space-<name>-latest-rev, and finding each must not throw.
        SearchAgentSvc.find("space-fs-a");
        SearchAgentSvc.find("space-fs-a-latest");
        SearchAgentSvc.find("space-fs-a-latest-rev");
        try {
            SearchAgentSvc.find("space-fs-b");
            fail("a space of another node has no agents here");
        } catch (NameNotFound expected) {
        }
        DataSpace s = local(new String[0]);
        DataSpace t = space(s.getName(), "zws-node-b", "filesystem");
        // update replaces the space under the same name with one that now lives on zws-node-b.
        DataSpaceSvc.update(t);
        assertEquals(t, DataSpaceSvc.find(s.getName()));
        assertTrue(DataSpaceSvc.findAll().contains(t));
        DataSpaceSvc.remove(t);
        try {
            DataSpaceSvc.find(s.getName());
            fail();
        } catch (NameNotFound expected) {
        }
    }

    @Test
    public void availableUpdatesAreTheItemsNotYetSynchronizedToTheTarget() throws Exception {
        DataSpace source = local(new String[] {"a.dwg", "b.dwg", "c.dwg"});
        // The target sits on zws-node-b, over a datasource with the same name as the source's.
        DataSpace target = space("target-" + run, "zws-node-b", "fs-" + run);
        Collection c = DataSpaceSvc.getAvailableUpdates(source, target);
        assertEquals("[a.dwg, b.dwg, c.dwg]", names(c));
        Metadata a = (Metadata) c.iterator().next();
        // A copy of a's origin, moved to zws-node-b, serves as a's replica on the target.
        // Recording the pair marks a as synchronized, so it drops out of the available updates.
        zws.origin.OriginBase copy = (zws.origin.OriginBase) a.getOrigin().copy();
        copy.setServerName("zws-node-b");
        SynchronizationSvc.record(a.getOrigin(), copy);
        // Whichever item came first is taken out of the expected names; for example, [a.dwg,
        // b.dwg, c.dwg] less a.dwg leaves [b.dwg, c.dwg].
        c.remove(a);
        assertEquals(names(c), names(DataSpaceSvc.getAvailableUpdates(source, target)));
    }

    @Test
    public void packageOperationsRefuseASpaceOfAnotherNode() throws Exception {
        // Creating or importing a package for a space on another node is refused with
        // InvalidRouting.
        DataSpace b = space("b-" + run, "zws-node-b", "filesystem");
        try {
            DataSpaceSvc.createPackage(b, "p", null, null, null);
            fail();
        } catch (InvalidRouting expected) {
        }
        try {
            DataSpaceSvc.importPackage(b, null, null);
            fail();
        } catch (InvalidRouting expected) {
        }
    }

    @Test
    public void theServerNameOfALocalSpaceIgnoresCase() throws Exception {
        DataSpace s = local(new String[] {"a.dwg"});
        // The same datasource under this server's name in capitals still counts as local, so its
        // available updates list a.dwg.
        DataSpace t = space("upper-" + run, Server.getName().toUpperCase(), s.getDatasourceName());
        DataSpaceSvc.add(t);
        assertEquals("[a.dwg]", names(DataSpaceSvc.getAvailableUpdates(t, space("b-" + run, "zws-node-b", "filesystem"))));
    }
}
