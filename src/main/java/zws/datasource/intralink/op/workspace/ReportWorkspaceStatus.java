/*
 * Asks for a workspace status report with an empty report-workspace-status element, and exposes
 * the first parsed Workspace.
 */
package zws.datasource.intralink.op.workspace;

import java.io.IOException;

import zws.data.workspace.Workspace;
import zws.datasource.intralink.xml.IntralinkResultHandler;
import zws.datasource.intralink.xml.WorkspaceStatusHandler;

public class ReportWorkspaceStatus extends IntralinkWorkspaceOp {
  public IntralinkResultHandler getXMLResultHandler() {
    // The handler is kept in a field so getWorkspace can read its results after the run.
    handler = new WorkspaceStatusHandler(datasource.getName(), 
					 getAuthentication());
    return handler;
  }

  protected void writeWorkspaceInstruction()
    throws IOException {
    openTag("report-workspace-status");
    closeTag();
  }

  public Workspace getWorkspace() {
    // Returns null before a handler exists or when it produced no results.
    if (null == handler) return null;
    if (null == handler.getResults()) return null;
    if (0 == handler.getResults().size()) return null;
    return (Workspace)handler.getResults().iterator().next();
  }


  /** Private variables **/

  WorkspaceStatusHandler handler = null;
}
