/*
 * Remote interface that answers one report by name or all reports; every call may fail with
 * RemoteException.
 */
package zws.service.report;

import java.rmi.RemoteException;
import java.util.Collection;
import zws.report.Report;

/**
 * Business interface of the ReportService bean.
 */
public interface ReportService extends java.rmi.Remote {

  public Report getReport(String name) throws RemoteException;

  public Collection getReports() throws RemoteException;

}
