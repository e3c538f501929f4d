package zws.service.search;

import zws.exception.DuplicateName;
import zws.exception.NameNotFound;
import zws.search.SearchAgent;
import zws.search.SearchAgentBase;
import zws.service.PrototypeSvc;

/**
 * The named search agents of this node.
 */
public class SearchAgentSvc {

    public static String NAMESPACE = "zws-search-agent-service";

    /**
     * a copy of the registered agent, for the caller's own search.
     */
    public static SearchAgent find(String name) throws NameNotFound {
        return ((SearchAgentBase) PrototypeSvc.lookup(NAMESPACE, name)).copy();
    }

    public static void add(SearchAgent agent) throws DuplicateName {
        PrototypeSvc.add(NAMESPACE, agent);
    }
}
