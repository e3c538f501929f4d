/*
 * Subclasses implement execute and carry out their work by passing workspace ops to run. run fills
 * in each op's datasource, authentication and workspace name from the action, so the datasource
 * name and authentication must be set before run is called. createWorkspace and destroyWorkspace
 * are run this way on the action's own workspace.
 */
package zws.action.intralink;

import zws.datasource.intralink.IntralinkSource;
import zws.datasource.intralink.op.workspace.CreateWorkspace;
import zws.datasource.intralink.op.workspace.DestroyWorkspace;
import zws.datasource.intralink.op.workspace.IntralinkWorkspaceOp;
import zws.exception.NameNotFound;
import zws.security.Authentication;
import zws.service.datasource.DatasourceSvc;

/**
 * An action carried out on a Pro/INTRALINK datasource (named), through its
 * workspace ops, in a transitory workspace of its own.
 */
public abstract class IntralinkAction {

  public abstract void execute() throws Exception;

  public IntralinkSource getDatasource() throws NameNotFound {
    return (IntralinkSource) DatasourceSvc.find(datasourceName);
  }

  /**
   * runs the op on the action's workspace.
   */
  protected void run(IntralinkWorkspaceOp op) throws Exception {
    // The datasource is looked up by name again on every run, so a name that is not registered
    // fails here with NameNotFound.
    op.setDatasource(getDatasource());
    op.setAuthentication(authentication);
    op.setWorkspaceName(getWorkspaceName());
    op.execute();
  }

  protected void createWorkspace() throws Exception {
    run(new CreateWorkspace());
  }

  protected void destroyWorkspace() throws Exception {
    run(new DestroyWorkspace());
  }

  public String getDatasourceName() { return datasourceName; }
  public void setDatasourceName(String s) { datasourceName = s; }

  public Authentication getAuthentication() { return authentication; }
  public void setAuthentication(Authentication a) { authentication = a; }

  public String getWorkspaceName() {
    if (null == workspaceName) {
      // The name is built once and then reused. It is the simple class name in lower case plus a
      // counter value: for example, class a.b.PublishPart with count 5000 gives
      // "publishpart-5000".
      String type = getClass().getName();
      workspaceName = type.substring(type.lastIndexOf('.') + 1).toLowerCase() + "-" + getNewCount();
    }
    return workspaceName;
  }
  public void setWorkspaceName(String s) { workspaceName = s; }

  /**
   * The counter starts at the time the class loads. It is shared by all actions, and its
   * synchronized getter gives each caller a distinct value.
   */
  private static long count = System.currentTimeMillis();
  private static synchronized long getNewCount() { return count++; }

  private String datasourceName = null;
  private Authentication authentication = null;
  private String workspaceName = null;
}
