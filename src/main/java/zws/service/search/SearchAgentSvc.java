package zws.service.search;

import zws.exception.DuplicateName;
import zws.exception.NameNotFound;
import zws.search.SearchAgent;
import zws.service.PrototypeSvc;

/**
 * The named search agents of this node.
 */
public class SearchAgentSvc {

    public static String NAMESPACE = "zws-search-agent-service";

    public static SearchAgent find(String name) throws NameNotFound {
        return (SearchAgent) PrototypeSvc.lookup(NAMESPACE, name);
    }

    public static void add(SearchAgent agent) throws DuplicateName {
        PrototypeSvc.add(NAMESPACE, agent);
    }
}
