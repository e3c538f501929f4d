/*
 * Exercises DatasourceBase behaviour through FileSystemSource. It covers filename casing in object
 * names and the one-time registration of a datasource's search agent by configure. It also checks
 * that DatasourceSvc.add refuses a datasource whose agent name is taken and keeps nothing in that
 * case, and where data files are placed.
 */
package zws.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import zws.application.Names;
import zws.application.Properties;
import zws.datasource.filesystem.FileSystemSource;
import zws.exception.InvalidConfiguration;
import zws.exception.NameNotFound;
import zws.service.PrototypeSvc;
import zws.service.datasource.DatasourceSvc;
import zws.service.search.SearchAgentSvc;

public class DatasourceBaseTest {

    @Test
    public void objectNamesFollowTheConfiguredCasing() {
        FileSystemSource s = new FileSystemSource();
        // With neither casing flag set, the name is kept exactly as given.
        assertEquals("Part-1.PRT", s.objectName("Part-1.PRT"));
        s.setLowerCasedFilenames(true);
        assertEquals("part-1.prt", s.objectName("Part-1.PRT"));
        // Lower casing is switched off first, so that only upper casing applies to the next name.
        s.setLowerCasedFilenames(false);
        s.setUpperCasedFilenames(true);
        assertEquals("PART-1.PRT", s.objectName("Part-1.prt"));
    }

    @Test
    public void configureRegistersTheAgentOfTheDatasourceOnce() throws Exception {
        FileSystemSource s = new FileSystemSource();
        s.setName("configured-fs");
        s.configure();
        assertSame(s, ((DatasourceSearchAgentBase) SearchAgentSvc.find("configured-fs")).getDatasource());
        try {
            // The agent name "configured-fs" is already registered, so a second configure throws
            // InvalidConfiguration.
            s.configure();
            fail();
        } catch (InvalidConfiguration expected) {
        }
    }

    @Test
    public void aDatasourceWhoseConfigurationFailsIsNotKept() throws Exception {
        FileSystemSource s = new FileSystemSource();
        s.setName("retried-fs");
        s.configure();
        try {
            // add fails because configure already registered this datasource's agent. The next
            // lookup shows that the failed datasource was not kept.
            DatasourceSvc.add(s);
            fail();
        } catch (InvalidConfiguration expected) {
        }
        try {
            DatasourceSvc.find("retried-fs");
            fail();
        } catch (NameNotFound expected) {
        }
        // Removing the agent prototype from the search-agent namespace frees its name, so the
        // retried add succeeds.
        PrototypeSvc.remove(SearchAgentSvc.NAMESPACE, "retried-fs");
        DatasourceSvc.add(s);
        assertSame(s, DatasourceSvc.find("retried-fs"));
    }

    @Test
    public void dataPathsAreMadeUnderTheDataFolder() {
        File sub = new File(Properties.get(Names.DATA_DIR), "datasource-base-test");
        // The subfolder is deleted first, so the isDirectory check shows that getDataPathToFile
        // made it.
        sub.delete();
        File f = new FileSystemSource().getDataPathToFile("datasource-base-test", "x.xml");
        assertEquals(new File(sub, "x.xml"), f);
        assertTrue(sub.isDirectory());
    }
}
