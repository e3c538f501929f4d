/*
 * Collects workspaces from "workspace" elements into a Vector that getResults returns. A start tag
 * unmarshalls a WorkspaceBase for the datasource named in the constructor and pushes it. The
 * matching end tag pops it and adds it to the list. Nested workspace elements are therefore added
 * innermost first, and a workspace that failed to unmarshall is pushed as null and never added.
 */
package zws.datasource.intralink.xml;

import java.util.Collection;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;

import zws.data.workspace.Workspace;
import zws.data.workspace.WorkspaceBase;
import zws.log.failure.Failure;

public class WorkspaceListHandler extends IntralinkResultHandler
{

  /**
   * The name is passed to every unmarshallWorkspace call.
   */
  public WorkspaceListHandler(String datasourceName) {
    this.datasourceName = datasourceName;
  }


  public void startElement( String uri, String name, String qName, Attributes atts ) {

    if (qName.equalsIgnoreCase( "workspace" )) {
      pushWorkspace( atts );
    } else {
      try {
        if (qName.equalsIgnoreCase( "failed-to-authenticate" )) {
          getStorable().log( new Failure( "err.invalid.authentication" ) );
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  public void endElement( String uri, String name, String qName ) {

    if (!qName.equalsIgnoreCase( "workspace" )) {
      return;
    }
 
    Workspace ws = ( Workspace ) stack.pop();
    // Nulls come from workspaces whose unmarshalling failed.
    if ( null != ws ) { workspaces.add( ws ); }

  }

  private void pushWorkspace( Attributes atts ) {  
    WorkspaceBase ws = null; // a workspace that fails is pushed as null, so that its end tag pops it
    try {
      ws = unmarshallWorkspace( atts, datasourceName );
    } catch (Exception e) {
      e.printStackTrace();
    }
    stack.push( ws );
  }

  public Collection getResults() {
    return workspaces;
  }

  private Collection workspaces = new Vector();
  private Stack stack = new Stack();
  private String datasourceName = null;

}
