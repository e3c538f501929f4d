/*
 * Builds workspaces from a status response: a workspace element opens one, each metadata element
 * inside it adds an item, and the closing workspace tag stores it. The datasource name and
 * authentication given at construction name the workspace and supply its owner.
 */
package zws.datasource.intralink.xml;

import org.xml.sax.Attributes;

import zws.data.workspace.WorkspaceBase;
import zws.security.Authentication;

/**
 * Reads a workspace status report: the workspace with each of its items
 * (their status among their attributes).
 */
public class WorkspaceStatusHandler extends IntralinkResultHandler
{
  public WorkspaceStatusHandler( String datasourceName, Authentication id ) {
    this.datasourceName = datasourceName;
    authentication = id;
  }

  public void startElement( String uri, String name, String qName, Attributes atts ) {
    try {
      if (qName.equalsIgnoreCase( "workspace" )) {
        workspace = unmarshallWorkspace( atts, datasourceName );
        // An owner missing from the response falls back to the authenticated user's name, if there
        // is one.
        if ( null == workspace.getOwner() && null != authentication ) {
          workspace.setOwner( authentication.getUsername() );
        }
      } else if (qName.equalsIgnoreCase( "metadata" ) && null != workspace) {
        workspace.add( unmarshallComponent( atts ) );
      } else {
        checkAuthentication( qName );
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void endElement( String uri, String name, String qName ) {
    if (qName.equalsIgnoreCase( "workspace" ) && null != workspace) {
      try {
        getStorable().store( workspace );
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Cleared so that items after this closing tag are not added to the stored workspace.
      workspace = null;
    }
  }

  private WorkspaceBase workspace = null;
  private String datasourceName = null;
  private Authentication authentication = null;
}
