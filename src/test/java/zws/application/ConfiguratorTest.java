/*
 * Checks that Configurator.load registers the configured datasources and search agents, that a
 * second load is accepted, and that looking up an unknown name fails. The agents are checked
 * against the very datasource instances that DatasourceSvc returns.
 */
package zws.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import zws.datasource.DatasourceSearchAgentBase;
import zws.datasource.datashare.DataShareSource;
import zws.datasource.filesystem.FileSystemSource;
import zws.exception.NameNotFound;
import zws.service.datasource.DatasourceSvc;
import zws.service.search.SearchAgentSvc;

public class ConfiguratorTest {

    @Test
    public void loadRegistersTheConfiguredDatasourcesAndSearchAgents() throws Exception {
        Configurator.load();
        // The second load must not throw, so the configuration can be loaded again, as happens
        // when EmbeddedNode.start loads it once more.
        Configurator.load();
        FileSystemSource fs = (FileSystemSource) DatasourceSvc.find("filesystem");
        assertEquals(new File("/tmp/zws/filesystem"), fs.getRoot());
        assertTrue(DatasourceSvc.find("datashare") instanceof DataShareSource);
        // The agent registered under the datasource's own name searches that same datasource
        // instance, not an equal copy.
        assertSame(fs, ((DatasourceSearchAgentBase) SearchAgentSvc.find("filesystem")).getDatasource());
        DatasourceSearchAgentBase dwg = (DatasourceSearchAgentBase) SearchAgentSvc.find("filesystem-dwg");
        assertSame(fs, dwg.getDatasource());
        // The "filesystem-dwg" agent keeps its configured criteria, compared here in the
        // criteria's printed form.
        assertEquals("[name=* & type=dwg ]", dwg.getCriteria().toString());
        try {
            // An unknown name raises NameNotFound rather than returning null, for datasources and
            // agents alike.
            DatasourceSvc.find("no-such-datasource");
            fail();
        } catch (NameNotFound expected) {
        }
        try {
            SearchAgentSvc.find("no-such-agent");
            fail();
        } catch (NameNotFound expected) {
        }
    }
}
