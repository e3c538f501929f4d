/*
 * Builds one link instruction from a parent name and a child name using the inherited tag-writing
 * helpers. Both names start as null and are written as whatever the setters last stored.
 */
package zws.datasource.intralink.op.workspace;

import java.io.IOException;

public class Link extends IntralinkWorkspaceOp {
  protected void writeWorkspaceInstruction()
    throws IOException {
    // The parent parameter is written before the child, inside a single open/close tag pair.
    openTag("link");
    writeParameter("parent", getParentName());
    writeParameter("child", getChildName());
    closeTag();
  }
 

  /** Getters and setters **/

  public String getParentName() { return parentName; }
  public void setParentName(String s) { parentName = s; }

  public String getChildName() { return childName; }
  public void setChildName(String s) { childName = s; }

  /** Private variables **/

  private String parentName = null;
  private String childName = null;
}
