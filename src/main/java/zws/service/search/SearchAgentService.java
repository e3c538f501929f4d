package zws.service.search;

import java.rmi.RemoteException;
import java.util.Collection;
import zws.security.Authentication;

/**
 * Business interface through which the SearchAgentService bean is called remotely (see ejb-jar.xml).
 */
public interface SearchAgentService extends java.rmi.Remote {

  public Collection search(String searchAgentName, String criteria, String selectClause, String orderBy, boolean ascending, int offset, int maxResults, Authentication token) throws RemoteException;

}
