/*
 * Checks SubSearch, a filter that runs one search per input item on a datasource registered in
 * DatasourceSvc, using a criteria spec whose {field} placeholders are filled from that item. The
 * test expects items lacking the field to be dropped, items whose search finds nothing to be kept
 * without added values, and found values to be copied onto the item under names prefixed with the
 * agent's name.
 */
package zws.search.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.datasource.filesystem.FileSystemSource;
import zws.datasource.filesystem.SearchAgentTest;
import zws.service.datasource.DatasourceSvc;

public class SubSearchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static MetadataBase item(String field, String value) {
        MetadataBase m = new MetadataBase();
        m.set(field, value);
        return m;
    }

    @Test
    public void eachItemIsFilledWithTheResultsOfTheSearchItsSpecNames() throws Exception {
        FileSystemSource fs = new FileSystemSource();
        fs.setRoot(SearchAgentTest.tree(tmp.getRoot()).getPath());
        fs.setName("sub-search-fs");
        // Registering under the name sub-search-fs lets setAgent find the source by name; the same
        // name prefixes the copied fields.
        DatasourceSvc.add(fs);
        SubSearch s = new SubSearch();
        s.setAgent("sub-search-fs");
        s.setCriteriaSpec("( name='{name}*' + type='dwg' + folder='78' )");
        // The third item has no name field, which is why two results come back from three items.
        s.filter(Arrays.asList(new Object[] {item("name", "b"), item("name", "x"), item("other", "b")}));
        assertEquals(2, s.getResults().size());
        Metadata[] results = (Metadata[]) s.getResults().toArray(new Metadata[0]);
        assertEquals("b", results[0].getName());
        assertEquals("78", results[0].get("sub-search-fs.folder"));
        assertEquals("b.dwg", results[0].get("sub-search-fs.name"));
        assertEquals("x", results[1].getName());
        assertNull(results[1].get("sub-search-fs.name"));

        // a spec that starts with a field reference
        s.setCriteriaSpec("{drawing} + type='dwg'");
        s.filter(Arrays.asList(new Object[] {item("drawing", "name='e*'")}));
        assertEquals("e.dwg", ((Metadata) s.getResults().iterator().next()).get("sub-search-fs.name"));
    }
}
