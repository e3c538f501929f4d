/*
 * A repository operation that writes a promote-form-search instruction with dated-after and
 * promote-to parameters. It also supplies PromoteFormSearchResultHandler to read the results.
 */
package zws.datasource.intralink.op.commonspace;

import java.io.IOException;

import zws.datasource.intralink.xml.IntralinkResultHandler;
import zws.datasource.intralink.xml.PromoteFormSearchResultHandler;

public class PromoteFormSearch extends IntralinkRepositoryOp {

  /* (non-Javadoc)
   * @see zws.datasource.intralink.op.IntralinkOpBase#getXMLResultHandler()
   */
  public IntralinkResultHandler getXMLResultHandler() {
    // Each call returns a new handler, so no parse state carries over between calls.
    return new PromoteFormSearchResultHandler();
  }
  
  //------------------------------------------------------------------------------
  // XML Instruction builders
  
  protected void writeRepositoryInstruction() throws IOException {
    openTag("promote-form-search");
    // Both parameters are written without any check, so set both values before the instruction
    // file is created.
    writeParameter("dated-after", getDatedAfter());
    writeParameter("promote-to", getPromoteToLevel());
    closeTag();
  }  
  
  //------------------------------------------------------------------------------
  // Public accessors
  
  public String getDatedAfter() {
    return datedAfter;
  }

  public void setDatedAfter(String value) {
    this.datedAfter = value;
  }
  private String datedAfter = null;
    
  public String getPromoteToLevel() {
    return promoteToLevel;
  }

  public void setPromoteToLevel(String value) {
    this.promoteToLevel = value;
  }
  private String promoteToLevel = null;  
  
}
