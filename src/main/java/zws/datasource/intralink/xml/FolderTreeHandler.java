/*
 * Rebuilds a folder hierarchy from nested "folder" elements read by a SAX parser. Each start tag
 * turns the element's attributes into a folder and pushes it on a stack. Each end tag pops that
 * folder and attaches it to the folder now on top, so a child joins its parent only after its own
 * subtree is complete. The popped folder is kept as the root when no folder lies under it, and
 * getRootFolder returns it. A "failed-to-authenticate" element logs a Failure to the storable
 * instead.
 */
package zws.datasource.intralink.xml;

import java.util.Stack;

import org.xml.sax.Attributes;

import zws.folder.IntralinkFolder;
import zws.log.failure.Failure;

public class FolderTreeHandler extends IntralinkResultHandler
{


  public void startElement( String uri, String name, String qName, Attributes atts ) {

    if (qName.equalsIgnoreCase( "folder" )) {
      pushFolder( atts );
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

    if (!qName.equalsIgnoreCase( "folder" )) {
      return;
    }
 
    IntralinkFolder parent = null;
    // This pop matches the push in pushFolder, and nulls pushed on failure keep pushes and pops
    // paired.
    IntralinkFolder folder = ( IntralinkFolder ) stack.pop();
 
    if ( !stack.isEmpty() ) {
      parent = ( IntralinkFolder ) stack.peek();
    }
 
    // parent is null when the stack is empty or when the enclosing folder was pushed as null; in
    // both cases the popped folder is stored as rootFolder.
    if ( null == parent ) {
      // last one out is the root:
      rootFolder = folder;
    } else if ( null != folder ) {
      try {
        parent.addSubFolder( folder );
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void pushFolder( Attributes atts ) {  
    IntralinkFolder folder = null; // a folder that fails is pushed as null, so that its end tag pops it
    try {
      folder = unmarshallFolder( atts );
    } catch (Exception e) {
      e.printStackTrace();
    }
    stack.push( folder );
  }

  /**
   * Null until some end tag pops a folder with no non-null folder under it.
   */
  public IntralinkFolder getRootFolder() {
    return rootFolder;
  }

  private IntralinkFolder rootFolder = null;
  private Stack stack = new Stack();

}
