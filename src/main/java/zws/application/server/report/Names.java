package zws.application.server.report;

public class Names extends zws.application.server.designstate.Names {
  public static String DELIMITER_REPORT_AGENT_MAPPING = "report-agent-mapping-delimiter";
  // the names of the reports, and report.<name>=the search agents it maps to
  public static String REPORTS = "reports";
  public static String REPORT = "report.";
}
