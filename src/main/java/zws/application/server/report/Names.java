package zws.application.server.report;

public class Names extends zws.application.server.designstate.Names {
  public static String DELIMITER_REPORT_AGENT_MAPPING = "report-agent-mapping-delimiter";
}
