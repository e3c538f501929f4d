/*
 * Collects one MetadataSubComponent for each "sub-component" element into a Vector that getResults
 * returns. Each element's attributes become metadata entries. The name, revision, version, branch
 * and created-on keys are matched in any case and renamed to MetadataBase's spelling, so later
 * lookups find them. An IntralinkOrigin is then built from the server, the datasource and those
 * values, joined by Origin.delim. A sub-component that fails to unmarshall is printed and skipped,
 * and a "failed-to-authenticate" element logs a Failure.
 */
package zws.datasource.intralink.xml;

import java.util.Collection;
import java.util.Vector;

import org.xml.sax.Attributes;

import zws.Server;
import zws.data.MetadataBase;
import zws.data.MetadataSubComponent;
import zws.data.MetadataSubComponentBase;
import zws.datasource.intralink.IntralinkSource;
import zws.log.failure.Failure;
import zws.origin.IntralinkOrigin;
import zws.origin.Origin;
import zws.origin.OriginMaker;

public class GetDependenciesHandler extends IntralinkResultHandler  {


  public void startElement( String uri, String name, String qName, Attributes atts ) {

    if (qName.equalsIgnoreCase( "sub-component" )) {
      addSubComponent( atts );
    } else {
      if (qName.equalsIgnoreCase( "failed-to-authenticate" )) {
       try { getStorable().log( new Failure( "err.invalid.authentication" ) ); } catch (Exception e) { e.printStackTrace(); }
       return;
      } 
    } 
  }

  private void addSubComponent( Attributes atts ) {
    try {
      // Results keep document order; any exception from unmarshalling, including a failed origin
      // cast, drops only this element.
      results.add( unmarshallSubComponent( atts ) );
    } catch (Exception e) { 
      e.printStackTrace();
    } 
  }

  /**
  *   <code>unmarshallSubComponent</code> reads in a
  *   Metadata object in XML and returns it as a 
  *   zws.data.MetadataSubComponent instance.
  *
  *
  *   @exception java.lang.Exception
  */

  protected MetadataSubComponent unmarshallSubComponent( Attributes atts ) throws Exception {

    MetadataBase data = new MetadataBase();

    String key = null;
    String value = null;

    // For example, an attribute written "REVISION" or "Revision" is stored under
    // MetadataBase.REVISION. Attributes that match none of the five constants keep their qName
    // exactly as written.
    for ( int idx = 0; idx < atts.getLength(); idx++ ) {
        key = atts.getQName( idx );
        value = atts.getValue( idx );
        // normalize the case of the origin keys:

        if ( MetadataBase.NAME.equalsIgnoreCase( key ) ) {
          key = MetadataBase.NAME;
        }

        if ( MetadataBase.REVISION.equalsIgnoreCase( key ) ) {
          key = MetadataBase.REVISION;
        }

        if ( MetadataBase.VERSION.equalsIgnoreCase( key ) ) {
          key = MetadataBase.VERSION;
        }

        if ( MetadataBase.BRANCH.equalsIgnoreCase( key ) ) {
          key = MetadataBase.BRANCH;
        }

        if ( MetadataBase.CREATED_ON.equalsIgnoreCase( key ) ) {
          key = MetadataBase.CREATED_ON;
        }

        data.set( key, value );
    }

    // now, construct an IntralinkOrigin instance from the
    // data:

    String originString = new StringBuffer()
      .append( Server.getDomainName() ).append( delim )
      .append( Server.getName() ).append( delim )
      .append( getDatasource().getType() ).append( delim )
      .append( getDatasource().getName() ).append( delim )
      .append( getDatasource().parseDate( data.get( IntralinkSource.CREATED_ON ) ) ).append( delim )
      .append( data.get( MetadataBase.BRANCH ) ).append( delim )
      .append( data.get( MetadataBase.REVISION ) ).append( delim )
      .append( data.get( MetadataBase.VERSION ) ).append( delim )
      .append( data.get( MetadataBase.NAME ) ).toString();

    // Fields go in the order domain, server, datasource type, datasource name, parsed creation
    // date, branch, revision, version, name. The cast requires OriginMaker to yield an
    // IntralinkOrigin for this string.
    IntralinkOrigin origin = ( IntralinkOrigin ) 
      OriginMaker.materialize( originString );

    data.setOrigin( origin );

    return new MetadataSubComponentBase( data );
  }

  /**
  *   <code>getResults</code> returns the results
  *
  *
  *   @return java.util.Collection
  */

  public Collection getResults() {
    // Returns the handler's own Vector, the same one later sub-components are added to.
    return results;
  }

  private Collection results = new Vector();
  /**
   * The same separator that Origin defines, so the joined string splits back into its fields.
   */
  private static String delim = Origin.delim;
}
