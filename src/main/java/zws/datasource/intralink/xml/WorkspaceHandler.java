package zws.datasource.intralink.xml;

import java.util.Stack;

import org.xml.sax.Attributes;

import zws.data.Metadata;
import zws.data.MetadataSubComponentBase;

/**
 * Reads the items a workspace op answers (checked out, listed, found or removed):
 * each metadata element is stored; one nested in another is a dependency of it
 * and becomes its sub-component.
 */
public class WorkspaceHandler extends IntralinkResultHandler
{
  public void startElement( String uri, String name, String qName, Attributes atts ) {
    if (!qName.equalsIgnoreCase( "metadata" )) {
      checkAuthentication( qName );
      return;
    }
    try {
      Metadata data = unmarshallComponent( atts );
      if ( stack.isEmpty() ) {
        getStorable().store( data );
      } else {
        data = new MetadataSubComponentBase( data );
        ( ( Metadata ) stack.peek() ).addSubComponent( ( MetadataSubComponentBase ) data );
      }
      stack.push( data );
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void endElement( String uri, String name, String qName ) {
    if (qName.equalsIgnoreCase( "metadata" ) && !stack.isEmpty()) {
      stack.pop();
    }
  }

  private Stack stack = new Stack();
}
