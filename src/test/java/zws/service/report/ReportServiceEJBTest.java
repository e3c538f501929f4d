/*
 * Looks up the report bean through the embedded node and checks the one configured report,
 * drawings, including its search agents in their configured order. An unknown report name must be
 * refused with a NameNotFound as the cause.
 */
package zws.service.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import zws.EmbeddedNode;
import zws.exception.NameNotFound;
import zws.report.Report;

public class ReportServiceEJBTest {

  @Test
  public void findsTheConfiguredReportsByNameAndAll() throws Exception {
    ReportService service = (ReportService) EmbeddedNode.lookup("ReportService");
    Report report = service.getReport("drawings");
    assertEquals(Arrays.asList(new String[] {"filesystem-dwg", "filesystem"}), report.getSearchAgents());
    assertEquals(1, service.getReports().size());
    try {
      service.getReport("no-such-report");
      fail();
    } catch (Exception e) {
      // the bean's RemoteException, as the ejbd client hands it on
      assertTrue(e.getCause() instanceof NameNotFound);
    }
  }
}
