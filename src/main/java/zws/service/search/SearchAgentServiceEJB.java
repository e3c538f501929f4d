/*
 * Runs a named search agent for a remote caller and returns its results, turning any failure into
 * a RemoteException. The bean keeps no fields, and ejbCreate loads the application configuration
 * for each bean instance before search is used.
 */
package zws.service.search;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import zws.Server;
import zws.application.Configurator;
import zws.log.failure.Failure;
import zws.search.SearchAgent;
import zws.security.Authentication;

public class SearchAgentServiceEJB implements SessionBean { 

  public Collection search(
    String searchAgentName,
    String criteria,
    String selectClause,
    String orderBy,
    boolean ascending,
    int offset,
    int maxResults,
    Authentication token
  ) throws RemoteException {
    SearchAgent agent = null;
    try {
      // The agent is fully set up before search runs: criteria, select clause, order, paging
      // (offset rows skipped, at most maxResults kept) and the caller's token.
      agent = SearchAgentSvc.find(searchAgentName);
      agent.setCriteria(criteria);
      agent.setSelect(selectClause);
      agent.setOrderBy(orderBy);
      agent.setAscending(ascending);
      agent.setSkipCount(offset);
      agent.setMaxCount(maxResults);
      agent.setAuthenticationToken(token);
      // With throwing turned off, failures are collected on the agent and checked below instead of
      // escaping from search.
      agent.throwOnFailure(false);
      agent.initializeStorage();
      agent.search();      
      if (null != agent.getFailures() && 0 < agent.getFailures().size()) {
        // Only the first collected failure is reported, and its message key becomes the
        // RemoteException message.
        Failure f = (Failure)agent.getFailures().toArray()[0];
        if (null != f.getException()) {
          f.getException().printStackTrace();
        }
        throw new RemoteException(f.getMessageKey(), f.getException());
      }
      return agent.getResults();
    } catch(RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new RemoteException(Server.getName(), e);
    }
  }


  /**
   * @see javax.ejb.SessionBean#ejbCreate()
   */
  public void ejbCreate() {
    // A configuration load error is printed and swallowed, so the bean is still created.
    try {
      zws.application.Configurator.load();
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

  /**
   * @see javax.ejb.SessionBean#ejbRemove()
   */
  public void ejbRemove() {
  }

  /**
   * @see javax.ejb.SessionBean#ejbPassivate()
   */
  public void ejbPassivate() {
  }

  /**
   * @see javax.ejb.SessionBean#ejbActivate()
   */
  public void ejbActivate() {
  }

  /**
   * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
   */
  public void setSessionContext(SessionContext ctx) {
  }

}
