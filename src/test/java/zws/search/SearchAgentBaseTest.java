/*
 * Runs a filesystem SearchAgent over a temporary tree built by SearchAgentTest.tree and checks the
 * order of a search: criteria modifiers rewrite the criteria, unit and list filters drop results,
 * then results are ordered, skipped and capped. A second test shows that criteria the parser
 * refuses throw InvalidSyntax by default and, after throwOnFailure(false), are recorded in
 * getFailures instead. Each test searches twice, expecting a repeated search not to pile up
 * results or failures.
 */
package zws.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zws.data.Metadata;
import zws.data.filter.ListFilter;
import zws.data.filter.ListFilterBase;
import zws.data.filter.UnitFilter;
import zws.exception.InvalidSyntax;
import zws.datasource.filesystem.FileSystemSource;
import zws.datasource.filesystem.SearchAgent;
import zws.datasource.filesystem.SearchAgentTest;
import zws.search.criteria.modifier.CriteriaModifier;

public class SearchAgentBaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SearchAgent agent() throws Exception {
        FileSystemSource source = new FileSystemSource();
        source.setRoot(SearchAgentTest.tree(tmp.getRoot()).getPath());
        source.setName("agent-base-fs");
        return (SearchAgent) source.materializeSearchAgent();
    }

    private static String name(Object o) {
        return ((Metadata) o).getName();
    }

    @Test
    public void resultsAreModifiedFilteredOrderedAndCut() throws Exception {
        SearchAgent agent = agent();
        agent.setCriteria("( name='*' + type='dwg' )");
        agent.add(new CriteriaModifier() {
            public String modify(String criteria) {
                // Appends an alternative group, which the test expects to bring c.pdf in alongside
                // the dwg matches.
                return criteria + " | ( name='c' )";
            }
        });
        agent.add(new UnitFilter() {
            public boolean keep(Object o) {
                return !name(o).startsWith("a");
            }
        });
        agent.add((ListFilter) new ListFilterBase() {
            public boolean keep(Object o) {
                return !name(o).startsWith("f");
            }
        });
        // The expected pair, d.DWG then c.pdf, is what remains after the filters, in descending
        // name order, with the first result skipped and the rest cut to two.
        agent.setOrderBy("name");
        agent.setAscending(false);
        agent.setSkipCount(1);
        agent.setMaxCount(2);
        agent.search();
        // A second search must give the same two results, not four.
        agent.search();
        assertEquals(Arrays.asList(new String[] {"d.DWG", "c.pdf"}), Arrays.asList(new String[] {
            name(agent.getResults().toArray()[0]), name(agent.getResults().toArray()[1])}));
        assertEquals(2, agent.getResults().size());
    }

    @Test
    public void failuresAreKeptUnlessThrown() throws Exception {
        SearchAgent agent = agent();
        agent.setCriteria("name='a'");
        agent.add(new CriteriaModifier() {
            public String modify(String criteria) {
                // Prefixing an unmatched '(' makes the criteria unparseable, so the search fails
                // in the parser.
                return "( " + criteria;
            }
        });
        try {
            agent.search();
            fail();
        } catch (InvalidSyntax expected) {
        }
        // From here a failed search is recorded rather than thrown; two searches must leave
        // exactly one failure and no results.
        agent.throwOnFailure(false);
        agent.search();
        agent.search();
        assertEquals(1, agent.getFailures().size());
        assertEquals(0, agent.getResults().size());
    }
}
