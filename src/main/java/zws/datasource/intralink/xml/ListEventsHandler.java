/*
 * Turns each "event" element into a RoutedEventBase, stores it through the storable at once, and
 * keeps it in a field. Each "metadata" element that follows is added to that latest event, so the
 * order of elements matters. Failures are printed and skipped, and "failed-to-authenticate" logs a
 * Failure.
 */
package zws.datasource.intralink.xml;

import org.xml.sax.Attributes;

import zws.data.Metadata;
import zws.log.failure.Failure;
import zws.util.RoutedEventBase;

public class ListEventsHandler extends IntralinkResultHandler {

  public void startElement( String uri, String name, String qName, Attributes atts ) {

    if (qName.equalsIgnoreCase( "event" )) {
      addEvent( atts );
    } else {
      if (qName.equalsIgnoreCase( "metadata" )) {
        addMetadata( atts );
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
  }
 
  private void addEvent( Attributes atts ) {
    ev = null; // the metadata of an event that fails is not added to the one before
    try {
      ev = unmarshallEvent( atts );
      getStorable().store( ev );
    } catch (Exception e) { 
      e.printStackTrace();
    } 
  }

  // metadata elements belong to the most recently read event
  private void addMetadata( Attributes atts ) {
    try {
      data = unmarshallComponent( atts );
      // When no event has been read yet, or the last one failed, ev is null. The
      // NullPointerException is then caught and printed, and the metadata is dropped.
      ev.add( data );
    } catch (Exception e) { 
      e.printStackTrace();
    } 
  }

  private RoutedEventBase ev;
  private Metadata data;

}
