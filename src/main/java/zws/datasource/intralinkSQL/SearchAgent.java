package zws.datasource.intralinkSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.StringTokenizer;

import zws.Server;
import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.datasource.DatasourceSearchAgentBase;
import zws.origin.Origin;
import zws.origin.OriginMaker;

public class SearchAgent extends DatasourceSearchAgentBase {

  public void executeQuery() throws Exception {
    ProiOracleSource source = ( ProiOracleSource ) getDatasource();
    Connection connection = source.getConnection();
    String clause;
    String sql;

    if ( null == getCriteria() || "".equals( getCriteria().toString().trim() ) ) {
      source.release( connection );
      return;
    }

    clause = constructWhereClause();
    sql = new StringBuffer()
      .append( "SELECT " ).append( getSelectClause() ).toString();

    sql = new StringBuffer()
      .append( sql )
      .append( " from " ).append( getFromClause() )
      .append( " WHERE " ).append( clause ).toString();

    if ( 0 < getMaxCount() ) {
      sql = new StringBuffer().append( sql ).append( " AND ROWNUM <= " )
        .append( getMaxCount() ).toString();
    }

    PreparedStatement statement = connection.prepareStatement( sql );
    ResultSet resultSet = statement.executeQuery();

    while ( resultSet.next() ) {
      store( unmarshall( resultSet ) );
    }

    resultSet.close();
    statement.close();
    source.release( connection );
  }

  /**
  *   <code>constructWhereClause</code> - builds an SQL WHERE clause
  *   from the search criteria
  *
  *
  *   @return java.lang.String
  */

  private String constructWhereClause() {
    StringTokenizer tokens = new StringTokenizer( getCriteria().toString(), "=" );
    String criteria = tokens.nextToken();
    String token = null;

    // insert any = signs into the criteria (they had to be broken out since they are our delimiters)
    while ( tokens.hasMoreTokens() ) {
      token = tokens.nextToken();
      if ( -1 < ( token.indexOf( '*' ) ) ) {
        // put the token after a ~
        criteria = new StringBuffer().append( criteria )
          .append( '~' ).append( token ).toString();
      } else {
        criteria = new StringBuffer().append( criteria )
          .append( '=' ).append( token ).toString();
      }
    }

    StringBuffer spec = new StringBuffer( criteria );

    StringBuffer whereClause = new StringBuffer();
    String mode = "normal";

    for ( int idx = 0; idx < spec.length(); idx++ ) {
      if ( "value".equals( mode ) && ']' == spec.charAt( idx ) ) { whereClause.append( '\'' ); mode = "normal"; }
      if ( '[' == spec.charAt( idx ) ) {
        whereClause.append( '(' );
      } else if ( ']' == spec.charAt( idx ) ) {
        whereClause.append( ')' );
      } else if ( '&' == spec.charAt( idx ) ) {
        whereClause.append( "AND" );
      } else if ( '|' == spec.charAt( idx ) ) {
        whereClause.append( "OR" );
      } else if ( '=' == spec.charAt( idx ) ) {
        whereClause.append( "='" );
        mode = "value";
      } else if ( '~' == spec.charAt( idx ) ) {
        whereClause.append( " LIKE '" );
        mode = "value";
      } else {
        if ( "value".equals( mode ) ) {
          if ( '*' == spec.charAt( idx ) ) {
            whereClause.append( '%' );
          } else if ( ' ' == spec.charAt( idx ) ) {
            whereClause.append( "' " );
            mode = "normal";
          } else if ( '\'' == spec.charAt( idx ) ) {
            // escape quotes inside a literal
            whereClause.append( "''" );
          } else {
            whereClause.append( spec.charAt( idx ) );
          }
        } else {
          whereClause.append( spec.charAt( idx ) );
        }
      }
    }

    if ( "value".equals( mode ) ) whereClause.append( '\'' );
    if ( "".equals( getPredefinedWhereClause().trim() ) ) return whereClause.toString();
    return new StringBuffer().append( '(' ).append( whereClause.toString() ).append( ')' )
      .append( " AND " ).append( getPredefinedWhereClause() ).toString();
  }

  /**
  *   <code>unmarshall</code> converts the current row into Metadata
  *   with its origin set, or returns null on failure.
  *
  *
  *   @param  resultSet 
  *   @return zws.data.Metadata
  */

  private Metadata unmarshall( ResultSet resultSet ) { 

    try {
      MetadataBase data = new MetadataBase();
  
      // iterate the columns of the ResultSet:
  
      ResultSetMetaData rsmd = resultSet.getMetaData();
      int numberOfColumns = rsmd.getColumnCount();

      for ( int col = 1; col <= numberOfColumns; col++ ) {
        data.set( rsmd.getColumnLabel( col ), resultSet.getString( col ) );
      }

      String createdOn;
      String name = data.get( PINAME );

      String branch = data.get( ProiOracleSource.BRANCH );
      String revision = data.get( ProiOracleSource.REVISION );
      String version = data.get( ProiOracleSource.VERSION );

      createdOn = data.get( ProiOracleSource.CREATED_ON );

      Origin origin = OriginMaker.materialize( 
        new StringBuffer().append( Server.getDomainName() )
        .append( delim )
        .append( Server.getName() )
        .append( delim )
        .append( getDatasource().getType() )
        .append( delim )
        .append( getDatasource().getName() )
        .append( delim )
        .append( createdOn )
        .append( delim )
        .append( branch )
        .append( delim )
        .append( revision )
        .append( delim )
        .append( version )
        .append( delim )
        .append( name ).toString() );
  
      data.setOrigin( origin );
  
      return data;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }


  public String getFromClause() {
    return fromClause;
  }


  public String getPredefinedWhereClause() {
    return predefinedWhereClause;
  }


  public String getSelectClause() {
    return selectClause;
  }


  public void setFromClause( String s ) {
    this.fromClause = s;
  }


  public void setPredefinedWhereClause( String s ) {
    this.predefinedWhereClause = s;
  }


  public void setSelectClause( String clause ) {
    this.selectClause = clause;
  }


  private String selectClause = "";
  private String fromClause = "";
  private String predefinedWhereClause = "";

  public static String PINAME = "PINAME";
  private static String delim = Origin.delim;
}
