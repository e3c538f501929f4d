/*
 * Handles SAX start tags from a promote result, logging lock and authorization failures, warning
 * on ignored objects and storing promoted objects on the shared storable.
 */
package zws.datasource.intralink.xml;

import org.xml.sax.Attributes;

import zws.exception.MetadataException;
import zws.log.failure.Failure;
import zws.log.warning.Warning;

public class PromoteResultHandler extends IntralinkResultHandler  {

  public void startElement( String uri, String localName, String qName, Attributes atts ) {

    try {
      // When checkAuthentication reports the element as handled, no other branch runs.
      if ( checkAuthentication( qName ) ) return;
      if ( qName.equals( "lock-detected" ) ) {
        getStorable().log( new Failure( "lock.detected" ) );
      } else {
        if ( qName.equals( "not-authorized" ) ) {
          getStorable().log( new Failure( "not.authorized" ) );
        } else {
          if ( qName.equals( "object-ignored" ) ) {
            // The ignored component is still unmarshalled so the warning carries its metadata.
            getStorable().log( new Warning( "object.ignored" , new MetadataException( unmarshallComponent( atts ), "object.ignored" ) ) );
          } else {
            if ( qName.equals( "object" ) ) {
              getStorable().store( unmarshallComponent( atts ) );
            }
          }
        }
      }
    } catch (Exception e) {
      // Exceptions are printed and swallowed, so parsing goes on with the next element.
      e.printStackTrace();
    }
  }
}
