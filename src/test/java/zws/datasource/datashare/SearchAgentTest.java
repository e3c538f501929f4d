/*
 * Searches a DataShareSource over the tree that the file system SearchAgentTest builds, with the
 * same folder and type criteria used there. The search is run through the agent that
 * materializeSearchAgent returns, and the results are checked to carry the "datashare" datasource
 * type.
 */
package zws.datasource.datashare;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zws.data.Metadata;
import zws.search.SearchAgent;

public class SearchAgentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void searchFindsTheFilesOfTheShare() throws Exception {
        DataShareSource share = new DataShareSource();
        share.setRoot(zws.datasource.filesystem.SearchAgentTest.tree(tmp.getRoot()).getPath());
        share.setName("share-0");
        SearchAgent agent = share.materializeSearchAgent();
        agent.setCriteria("( name='*' + type='dwg' + folder='78' + folder='79')");
        agent.search();
        // Only b.dwg in 78 and d.DWG in 79 match: c.pdf has the wrong type, and e.dwg under 79/sub
        // is not among the results.
        assertEquals("[b.dwg, d.DWG]", zws.datasource.filesystem.SearchAgentTest.names(agent.getResults()));
        assertEquals("datashare", ((Metadata) agent.getResults().iterator().next()).getOrigin().getDatasourceType());
    }
}
