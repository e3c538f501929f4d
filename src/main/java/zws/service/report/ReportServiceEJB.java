/*
 * Session bean that serves reports from ReportSvc, turns its checked failures into RemoteException
 * for remote callers, and loads the application configuration when an instance is created.
 */
package zws.service.report;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import zws.Server;
import zws.application.Configurator;
import zws.exception.InitializationError;
import zws.exception.NameNotFound;
import zws.report.Report;

public class ReportServiceEJB implements SessionBean, ReportService {

  public Report getReport(String name) throws RemoteException {
    try {
      return ReportSvc.find(name);
    } catch (NameNotFound ex) {
      throw new RemoteException(Server.getName(), ex);
    } catch (InitializationError e) {
      throw new RemoteException("InitializationError", e);
    } catch (Exception e) {
      e.printStackTrace();
      throw new RemoteException("", e);
    }
  }

  public Collection getReports() throws RemoteException {
    try {
      return ReportSvc.findAll();
    } catch (InitializationError e) {
      throw new RemoteException("InitializationError", e);
    }
  }

  /**
   * @see javax.ejb.SessionBean#ejbCreate()
   */
  public void ejbCreate() {
    // A failure to load the configuration is printed and swallowed, so the bean is still created
    // and later calls reach ReportSvc anyway.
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
