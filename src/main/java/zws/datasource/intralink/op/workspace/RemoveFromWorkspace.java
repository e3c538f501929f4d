/*
 * Writes a remove-item instruction naming one component, reads the reply with a WorkspaceHandler,
 * and narrows the handler's results to a single object through getResult.
 */
package zws.datasource.intralink.op.workspace;

import java.io.IOException;
import java.util.Collection;

import zws.datasource.intralink.xml.IntralinkResultHandler;
import zws.datasource.intralink.xml.WorkspaceHandler;

public class RemoveFromWorkspace extends IntralinkWorkspaceOp {
  public IntralinkResultHandler getXMLResultHandler() {
    return new WorkspaceHandler();
  }

  protected void writeWorkspaceInstruction()
    throws IOException {
    openTag("remove-item");
    writeParameter("name", getComponentName());
    closeTag();
  }

  /**
   * Returns only the first element in the collection's iteration order and ignores any others.
   */
  public Object getResult() {
    Collection c = getResults();
    // A null collection and an empty one both yield null, so a caller cannot tell them apart.
    if (null == c) return null;
    if (0 == c.size()) return null;
    return c.iterator().next();
  }


  /** Getters/setters **/

  public String getComponentName() { return componentName; }
  public void setComponentName(String s) { componentName = s; }

  public boolean getShowInstances() { return showInstances; }
  public void setShowInstances(boolean b) { showInstances = b; }
  
  /** Private variables **/

  private String componentName = null;
  private boolean showInstances = true;
}
