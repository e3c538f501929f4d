package zws.search;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import zws.data.Metadata;
import zws.data.filter.ListFilter;
import zws.data.filter.UnitFilter;
import zws.exception.InvalidSyntax;
import zws.exception.NameNotFound;
import zws.log.failure.Failure;
import zws.op.ListOpBase;
import zws.search.criteria.Criteria;
import zws.search.filter.SubSearch;
import zws.search.criteria.modifier.CriteriaModifier;
import zws.security.Authentication;

/**
 * Runs a search: the criteria, rewritten by the criteria modifiers, is handed
 * to executeQuery() which stores the matching Metadata; the results are then
 * passed through the unit filters (each item) and list filters (the whole
 * list), ordered, and cut to the skip and max counts.
 */
public abstract class SearchAgentBase extends ListOpBase implements SearchAgent {

    /**
     * runs the query of the criteria, storing each matching Metadata.
     */
    public abstract void executeQuery() throws Exception;

    public void execute() throws Exception {
        search();
    }

    public void search() throws Exception {
        resetStorage();
        initializeStorage();
        try {
            if (null != spec && !modifiers.isEmpty()) {
                String s = spec;
                for (Iterator i = modifiers.iterator(); i.hasNext(); ) {
                    s = ((CriteriaModifier) i.next()).modify(s);
                }
                criteria = new Criteria(s);
            }
            executeQuery();
            List results = new Vector(getResults());
            for (Iterator i = results.iterator(); i.hasNext(); ) {
                Object o = i.next();
                for (Iterator f = unitFilters.iterator(); f.hasNext(); ) {
                    if (!((UnitFilter) f.next()).keep(o)) {
                        i.remove();
                        break;
                    }
                }
            }
            for (Iterator f = listFilters.iterator(); f.hasNext(); ) {
                ListFilter filter = (ListFilter) f.next();
                filter.filter(results);
                results = new Vector(filter.getResults());
            }
            if (null != orderBy && !"".equals(orderBy)) {
                Collections.sort(results, new Comparator() {
                    public int compare(Object a, Object b) {
                        String x = ((Metadata) a).get(orderBy);
                        String y = ((Metadata) b).get(orderBy);
                        int c = (null == x) ? ((null == y) ? 0 : -1) : ((null == y) ? 1 : x.compareTo(y));
                        return ascending ? c : -c;
                    }
                });
            }
            int end = (0 < maxCount) ? Math.min(results.size(), skipCount + maxCount) : results.size();
            results = results.subList(Math.min(skipCount, end), end);
            initializeStorage(new Vector(results));
        } catch (Exception e) {
            log(new Failure("err.search.failed", e));
        }
    }

    /**
     * a copy of this agent (a registered prototype) for one caller: its own
     * storage and its own lists of modifiers and filters.
     */
    public SearchAgentBase copy() {
        try {
            SearchAgentBase agent = (SearchAgentBase) clone();
            agent.modifiers = new Vector(modifiers);
            agent.unitFilters = new Vector(unitFilters);
            agent.listFilters = new Vector(listFilters);
            if (null != subSearch) {
                agent.subSearch = new SubSearch();
                if (null != subSearchAgent) agent.subSearch.setAgent(subSearchAgent);
                agent.subSearch.setCriteriaSpec(subSearch.getCriteriaSpec());
                agent.listFilters.set(listFilters.indexOf(subSearch), agent.subSearch);
            }
            return agent;
        } catch (CloneNotSupportedException | NameNotFound e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    /**
     * parses and keeps the criteria; a null one keeps the configured criteria.
     *
     * @throws InvalidSyntax if the criteria does not parse.
     */
    public void setCriteria(String s) throws InvalidSyntax {
        if (null == s && null != criteria) {
            return;
        }
        criteria = new Criteria(s);
        spec = s;
    }

    public void add(CriteriaModifier m) {
        modifiers.add(m);
    }

    public void add(UnitFilter f) {
        unitFilters.add(f);
    }

    public void add(ListFilter f) {
        listFilters.add(f);
    }

    /**
     * adds to the list filters a SubSearch by the agent of this name (the
     * setting sub-search-agent), with its criteria spec (sub-search-criteria-spec).
     */
    public void setSubSearchAgent(String s) throws NameNotFound {
        subSearch().setAgent(s);
        subSearchAgent = s;
    }

    public void setSubSearchCriteriaSpec(String s) {
        subSearch().setCriteriaSpec(s);
    }

    private SubSearch subSearch() {
        if (null == subSearch) {
            subSearch = new SubSearch();
            add((ListFilter) subSearch);
        }
        return subSearch;
    }

    public void setSelect(String s) {
        select = s;
    }

    public void setOrderBy(String s) {
        orderBy = s;
    }

    public void setAscending(boolean b) {
        ascending = b;
    }

    public void setSkipCount(int i) {
        skipCount = i;
    }

    /**
     * the rows the query may stop at: all of them when an offset or an order
     * is asked, since these are applied to the whole results before the cut.
     */
    public int getMaxCount() {
        return (0 < skipCount || (null != orderBy && !"".equals(orderBy))) ? 0 : maxCount;
    }

    public void setMaxCount(int i) {
        maxCount = i;
    }

    public void setAuthenticationToken(Authentication id) {
        authenticationToken = id;
    }

    public void setIncludeHistory(boolean b) {
        includeHistory = b;
    }

    public void setIncludeDependencies(boolean b) {
        includeDependencies = b;
    }

    public void setDependencyConfiguration(String s) {
        dependencyConfiguration = s;
    }

    public void setChooseOnlyBinaries(boolean b) {
        chooseOnlyBinaries = b;
    }

    public void setDatedAfter(String s) {
        datedAfter = s;
    }

    public void setDatedBefore(String s) {
        datedBefore = s;
    }

    private String name = null;
    private String spec = null;
    private Criteria criteria = null;
    private List modifiers = new Vector();
    private List unitFilters = new Vector();
    private List listFilters = new Vector();
    private String select = null;
    private String orderBy = null;
    private boolean ascending = true;
    private int skipCount = 0;
    private int maxCount = 0;
    private Authentication authenticationToken = null;
    private boolean includeHistory = false;
    private boolean includeDependencies = false;
    private String dependencyConfiguration = null;
    private boolean chooseOnlyBinaries = false;
    private String datedAfter = null;
    private String datedBefore = null;
    private SubSearch subSearch = null;
    private String subSearchAgent = null;
}
