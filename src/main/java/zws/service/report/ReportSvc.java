/*
 * Static registry of Report objects keyed and sorted by name; every method locks on the class.
 */
package zws.service.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import zws.exception.InitializationError;
import zws.exception.NameNotFound;
import zws.report.Report;

/**
 * The reports configured on this node (registered by the Configurator), by name.
 */
public class ReportSvc {
  public static synchronized Report find(String name) throws NameNotFound, InitializationError {
    Report report = (Report)reports().get(name);
    if (null == report) throw new NameNotFound(name);
    return report;
  }

  public static synchronized Collection findAll() throws InitializationError {
    // A new list of the values in name order, so changes to it don't reach the registry.
    return new ArrayList(reports().values());
  }

  public static synchronized void add(Report report) {
    // The map is made on the first add only, so lookups raise InitializationError until then; a
    // report with an equal name replaces the earlier one.
    if (null == reports) reports = new TreeMap();
    reports.put(report.getName(), report);
  }

  private static synchronized Map reports() throws InitializationError {
    if (null == reports) throw new InitializationError("no reports registered");
    return reports;
  }

  private static Map reports = null;
}
// END OF FILE
