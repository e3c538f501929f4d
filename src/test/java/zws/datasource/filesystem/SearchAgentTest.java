/*
 * Tests the file system SearchAgent over a small fixed tree of empty files. It covers name, type,
 * folder and root-folder terms, recursive search, groups joined by "|", and refusal of criteria
 * that do not parse. tree and names are public so the datashare test can reuse them.
 */
package zws.datasource.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zws.data.Metadata;
import zws.exception.InvalidSyntax;

public class SearchAgentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** a.dwg, 78/b.dwg, 78/c.pdf, 79/d.DWG, 79/sub/e.dwg, 80/f.dwg under a new root */
    public static File tree(File root) throws Exception {
        // The files are empty; only their paths matter. d.DWG has an upper-case extension so that
        // type matching ignoring case is covered.
        String[] files = {"a.dwg", "78/b.dwg", "78/c.pdf", "79/d.DWG", "79/sub/e.dwg", "80/f.dwg"};
        for (int idx = 0; idx < files.length; idx++) {
            File f = new File(root, files[idx]);
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        return root;
    }

    public static String names(Collection results) {
        // The names go into a TreeSet, so the printed order is sorted and does not depend on the
        // order of the results.
        TreeSet names = new TreeSet();
        for (Iterator i = results.iterator(); i.hasNext(); ) {
            names.add(((Metadata) i.next()).getName());
        }
        return names.toString();
    }

    /**
     * Builds the tree, puts a datasource named "source-0" over it, then runs one search with the
     * given criteria and recursion setting.
     */
    private SearchAgent agent(String criteria, boolean recursively) throws Exception {
        FileSystemSource source = new FileSystemSource();
        source.setRoot(tree(tmp.getRoot()).getPath());
        source.setName("source-0");
        SearchAgent agent = new SearchAgent();
        agent.setDatasource(source);
        agent.setCriteria(criteria);
        agent.setSearchRecursively(recursively);
        agent.search();
        return agent;
    }

    @Test
    public void searchFindsTheFilesOfTheNamedFolders() throws Exception {
        SearchAgent agent = agent("( name='*' + type='dwg' + folder='78' + folder='79')", false);
        assertEquals("[b.dwg, d.DWG]", names(agent.getResults()));
        // The order of the results is not fixed, so whichever of the two is d.DWG is picked.
        Metadata d = (Metadata) agent.getResults().toArray()[0];
        d = "d.DWG".equals(d.getName()) ? d : (Metadata) agent.getResults().toArray()[1];
        // "folder" holds the folder the file was found in, and "type" is "dwg" in lower case
        // although the file ends in .DWG.
        assertEquals("79", d.get("folder"));
        assertEquals("dwg", d.get("type"));
        assertEquals("source-0", d.getOrigin().getDatasourceName());
        assertEquals("filesystem", d.getOrigin().getDatasourceType());
        assertEquals("d.DWG", d.getOrigin().getName());
    }

    @Test
    public void rootAndRootFoldersAreSearchedRecursivelyAsAsked() throws Exception {
        // Without folder terms only the root is searched: a.dwg when not recursive, and all five
        // dwg files when recursive, with c.pdf still left out.
        assertEquals("[a.dwg]", names(agent("( name='*' + type='dwg' )", false).getResults()));
        assertEquals("[a.dwg, b.dwg, d.DWG, e.dwg, f.dwg]", names(agent("( name='*' + type='dwg' )", true).getResults()));
        // A root-folder term searches 79 and the folders below it even with recursion off, giving
        // d.DWG and sub/e.dwg; with no type term, any type matches.
        assertEquals("[d.DWG, e.dwg]", names(agent("( name='*' + root-folder='79' )", false).getResults()));
        // The results of the two groups are joined: all files of 78 (b.dwg and c.pdf), plus only f
        // in 80, which is f.dwg.
        assertEquals("[b.dwg, c.pdf, f.dwg]", names(agent("( name='*' + folder='78' ) | ( name='f' + folder='80' )", false).getResults()));
    }

    @Test
    public void criteriaThatDoesNotParseIsRefused() throws Exception {
        try {
            // A truncated criteria string raises InvalidSyntax instead of running a search.
            agent("( name='*' + type=", false);
            fail();
        } catch (InvalidSyntax expected) {
        }
    }
}
