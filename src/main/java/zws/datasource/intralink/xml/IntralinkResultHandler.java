package zws.datasource.intralink.xml;

import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import zws.Server;
import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.data.workspace.WorkspaceBase;
import zws.datasource.intralink.IntralinkSource;
import zws.folder.IntralinkFolder;
import zws.log.failure.Failure;
import zws.origin.IntralinkOrigin;
import zws.origin.Origin;
import zws.origin.OriginMaker;
import zws.util.RoutedEventBase;
import zws.util.Storable;

/**
 * Reads the response file a Pro/INTRALINK toolkit program writes for an op;
 * what it finds goes to the op's storable. The plain handler reports a failed
 * authentication; the other handlers build their objects from the response.
 */
public class IntralinkResultHandler extends DefaultHandler
{
  public void startElement( String uri, String name, String qName, Attributes atts ) {
    checkAuthentication( qName );
  }

  /**
   * logs the failure when the element reports a failed authentication.
   *
   * @return true if it did
   */
  protected boolean checkAuthentication( String qName ) {
    if (!qName.equalsIgnoreCase( "failed-to-authenticate" )) {
      return false;
    }
    try {
      getStorable().log( new Failure( "err.invalid.authentication" ) );
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  //--------------------------------------------------------------------------
  // XML helper methods

  /**
   * reads a component (its attributes, the origin keys normalized) and gives it
   * the IntralinkOrigin its name, branch, revision, version and created-on make.
   */
  protected Metadata unmarshallComponent( Attributes atts ) throws Exception {
    MetadataBase data = new MetadataBase();
    String keys[] = { MetadataBase.NAME, MetadataBase.BRANCH, MetadataBase.REVISION,
                      MetadataBase.VERSION, MetadataBase.CREATED_ON };
    for ( int idx = 0; idx < atts.getLength(); idx++ ) {
      String key = atts.getQName( idx );
      for ( int k = 0; k < keys.length; k++ ) {
        if ( keys[k].equalsIgnoreCase( key ) ) key = keys[k];
      }
      data.set( key, atts.getValue( idx ) );
    }
    String createdOn = data.get( IntralinkSource.CREATED_ON ); // absent (ex. a folder event): left out
    data.setOrigin( ( IntralinkOrigin ) OriginMaker.materialize( new StringBuffer()
      .append( Server.getDomainName() ).append( delim )
      .append( Server.getName() ).append( delim )
      .append( getDatasource().getType() ).append( delim )
      .append( getDatasource().getName() ).append( delim )
      .append( null == createdOn ? "" : String.valueOf( getDatasource().parseDate( createdOn ) ) ).append( delim )
      .append( data.get( MetadataBase.BRANCH ) ).append( delim )
      .append( data.get( MetadataBase.REVISION ) ).append( delim )
      .append( data.get( MetadataBase.VERSION ) ).append( delim )
      .append( data.get( MetadataBase.NAME ) ).toString() ) );
    return data;
  }

  protected RoutedEventBase unmarshallEvent( Attributes atts ) throws Exception {
    RoutedEventBase ev = new RoutedEventBase();
    ev.setType( atts.getValue( "type" ) );
    ev.setDomainName( Server.getDomainName() );
    ev.setServerName( Server.getName() );
    ev.setDatasourceName( getDatasource().getName() );
    return ev;
  }

  protected IntralinkFolder unmarshallFolder( Attributes atts ) throws Exception {
    IntralinkFolder folder = new IntralinkFolder();
    folder.setName( atts.getValue( "name" ) );
    folder.setPath( atts.getValue( "path" ) );
    return folder;
  }

  protected WorkspaceBase unmarshallWorkspace( Attributes atts, String datasourceName ) throws Exception {
    WorkspaceBase ws = new WorkspaceBase( atts.getValue( "name" ), datasourceName );
    ws.setOwner( atts.getValue( "owner" ) );
    return ws;
  }

  //--------------------------------------------------------------------------
  // Collection access methods

  public Storable getStorable() {
    return storable;
  }
  public void setStorable( Storable value ) {
    this.storable = value;
  }
  private Storable storable = null;

  public IntralinkSource getDatasource() {
    return datasource;
  }
  public void setDatasource( IntralinkSource value ) {
    this.datasource = value;
  }
  private IntralinkSource datasource = null;

  public Collection getResults() {
    return storable.getResults();
  }

  private static String delim = Origin.delim;
}
