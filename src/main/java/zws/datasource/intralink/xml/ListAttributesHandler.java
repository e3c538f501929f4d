package zws.datasource.intralink.xml;

import org.xml.sax.Attributes;

/**
 * Reads the attributes the commonspace defines: stores the name of each.
 */
public class ListAttributesHandler extends IntralinkResultHandler
{
  public void startElement( String uri, String name, String qName, Attributes atts ) {
    try {
      if (qName.equalsIgnoreCase( "attribute" )) {
        getStorable().store( atts.getValue( "name" ) );
      } else {
        checkAuthentication( qName );
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
