/*
 * Stores each object element of a promote-form search response as component Metadata with its
 * origin; any other element is only checked for a failed authentication.
 */
package zws.datasource.intralink.xml;

import org.xml.sax.Attributes;

/**
 * Reads the objects a promote-form search found.
 */
public class PromoteFormSearchResultHandler extends IntralinkResultHandler
{
  public void startElement( String uri, String name, String qName, Attributes atts ) {
    if (!qName.equalsIgnoreCase( "object" )) {
      checkAuthentication( qName );
      return;
    }
    try {
      getStorable().store( unmarshallComponent( atts ) );
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
