/*
 * Writes a list-all-in-workspace instruction whose show-instances flag defaults to true, and pairs
 * it with a WorkspaceHandler that reads the reply.
 */
package zws.datasource.intralink.op.workspace;

import java.io.IOException;

import zws.datasource.intralink.xml.IntralinkResultHandler;
import zws.datasource.intralink.xml.WorkspaceHandler;

public class ListWorkspaceContents extends IntralinkWorkspaceOp {
  public IntralinkResultHandler getXMLResultHandler() {
    // A new handler is created on every call rather than shared between calls.
    return new WorkspaceHandler();
  }

  protected void writeWorkspaceInstruction()
    throws IOException {
    openTag("list-all-in-workspace");
    // The boolean is passed as is, so leaving the setter uncalled sends true.
    writeParameter("show-instances", showInstances);
    closeTag();
  }

  /** Getters/setters **/

  public boolean getShowInstances() { return showInstances; }
  public void setShowInstances(boolean b) { showInstances = b; }
  
  /** Private variables **/

  private boolean showInstances = true;
}
