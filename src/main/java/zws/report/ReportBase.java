/*
 * Holds a report's name and the names of the search agents it maps to, parsed from one mapping
 * string.
 */
package zws.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import zws.application.Properties;
import zws.application.server.report.Names;

public class ReportBase implements Report {
  public String getName() { return name; }
  public void setName(String s) { name = s; }

  public Collection getSearchAgents() { return searchAgents; }

  /**
   * the names of the search agents, separated by the report-agent-mapping-delimiter.
   */
  public void setSearchAgents(String mapping) {
    // Each call replaces the list rather than appending to it.
    searchAgents = new ArrayList();
    // Any character of the configured delimiter separates names, empty tokens are dropped and each
    // name is trimmed, so with delimiter "," the mapping "a, b" gives [a, b].
    StringTokenizer tokens = new StringTokenizer(mapping, Properties.get(Names.DELIMITER_REPORT_AGENT_MAPPING));
    while (tokens.hasMoreTokens()) searchAgents.add(tokens.nextToken().trim());
  }

  private String name = null;
  private Collection searchAgents = new ArrayList();
}
