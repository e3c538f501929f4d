/*
 * Builds a list-attributes request for an Intralink repository as an element with no parameters
 * and reads the reply with a new ListAttributesHandler.
 */
package zws.datasource.intralink.op.commonspace;

import java.io.IOException;

import zws.datasource.intralink.xml.IntralinkResultHandler;
import zws.datasource.intralink.xml.ListAttributesHandler;

public class ListAttributes extends IntralinkRepositoryOp 
{
  //------------------------------------------------------------------------------
  // Method used by factory class to get the required xmlResultHandler.
  
  public IntralinkResultHandler getXMLResultHandler() {
    return new ListAttributesHandler();
  }
  
  protected void writeRepositoryInstruction() throws IOException 
  {
    // No parameters are needed, so the tag is opened and closed at once.
    openTag("list-attributes");
    closeTag();
  }
    
}
