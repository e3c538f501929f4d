/*
 * Runs an SQL search against a ProiOracleSource. executeQuery borrows a connection from the source
 * and turns the criteria string into a parameterised WHERE clause. It then adds the agent's
 * select, from and predefined where clauses and an optional ROWNUM limit, binds the collected
 * values as strings, and stores each row as Metadata with an origin. The source sets the three
 * clauses when it materializes the agent. The connection is released to the source on every path
 * out of executeQuery.
 */
package zws.datasource.intralinkSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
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
    // The connection is taken before the criteria check, so the early return below must release
    // it.
    Connection connection = source.getConnection();
    String clause;
    String sql;

    // Null or blank criteria run no query and store nothing.
    if ( null == getCriteria() || "".equals( getCriteria().toString().trim() ) ) {
      source.release( connection );
      return;
    }

    List values = new ArrayList();
    PreparedStatement statement = null;
    try {
      clause = constructWhereClause( values );
      sql = new StringBuffer()
        .append( "SELECT " ).append( getSelectClause() ).toString();

      sql = new StringBuffer()
        .append( sql )
        .append( " from " ).append( getFromClause() )
        .append( " WHERE (" ).append( clause ).append( ')' ).toString();

      // A maxCount of zero or below means no limit; a maxCount of 50 appends " AND ROWNUM <= 50".
      if ( 0 < getMaxCount() ) {
        sql = new StringBuffer().append( sql ).append( " AND ROWNUM <= " )
          .append( getMaxCount() ).toString();
      }

      statement = connection.prepareStatement( sql );
      for ( int idx = 0; idx < values.size(); idx++ ) {
        // JDBC parameters are numbered from 1, and values holds them in the order their
        // placeholders appear in the clause.
        statement.setString( idx + 1, ( String ) values.get( idx ) );
      }
      ResultSet resultSet = statement.executeQuery();

      while ( resultSet.next() ) {
        store( unmarshall( resultSet ) );
      }

      // On failure the result set is not closed here; under JDBC, closing the statement in the
      // finally closes it.
      resultSet.close();
    } finally {
      // release the connection, also when the query fails
      try {
        if ( null != statement ) statement.close();
      } finally {
        source.release( connection );
      }
    }
  }

  /**
  *   <code>constructWhereClause</code> - builds an SQL WHERE clause
  *   from the search criteria, adding its values to values
  *
  *
  *   @return java.lang.String
  */

  private String constructWhereClause( List values ) {
    // StringTokenizer skips empty tokens, so "==" acts like one '='. Each later token is rejoined
    // with '~' if it contains '*', else with '='. For example, "NAME=abc* & REV=A" becomes
    // "NAME~abc* & REV=A".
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
    StringBuffer value = new StringBuffer();
    String mode = "normal";

    // each value is read into value, then added to values, to be bound as a parameter
    for ( int idx = 0; idx < spec.length(); idx++ ) {
      // Tracing "NAME~abc* & REV=A": '~' emits " LIKE ?", "abc*" reads as "abc%", the space before
      // '&' ends the value, '&' emits "AND", and "=A" emits "=?". The result is "NAME LIKE ? AND
      // REV=?" with values ["abc%", "A"].
      if ( "value".equals( mode ) ) {
        if ( '*' == spec.charAt( idx ) ) {
          value.append( '%' );
        } else if ( ' ' == spec.charAt( idx ) && ( idx + 1 == spec.length() || -1 < "&|]".indexOf( spec.charAt( idx + 1 ) ) ) ) {
          whereClause.append( ' ' );
          values.add( value.toString() );
          value.setLength( 0 );
          mode = "normal";
        } else {
          value.append( spec.charAt( idx ) );
        }
      } else if ( '[' == spec.charAt( idx ) ) {
        whereClause.append( '(' );
      } else if ( ']' == spec.charAt( idx ) ) {
        whereClause.append( ')' );
      } else if ( '&' == spec.charAt( idx ) ) {
        whereClause.append( "AND" );
      } else if ( '|' == spec.charAt( idx ) ) {
        whereClause.append( "OR" );
      } else if ( '=' == spec.charAt( idx ) ) {
        whereClause.append( "=?" );
        mode = "value";
      } else if ( '~' == spec.charAt( idx ) ) {
        whereClause.append( " LIKE ?" );
        mode = "value";
      } else if ( -1 < "<>".indexOf( spec.charAt( idx ) ) && idx + 1 < spec.length() && '=' != spec.charAt( idx + 1 ) ) {
        whereClause.append( spec.charAt( idx ) ).append( '?' );
        mode = "value";
      } else {
        whereClause.append( spec.charAt( idx ) );
      }
    }

    // Adds the last value when the text ended without a closing space.
    if ( "value".equals( mode ) ) values.add( value.toString() );
    // A non-blank predefined clause is ANDed after the parenthesised user clause, as in "(NAME=?)
    // AND " followed by the predefined text.
    if ( "".equals( getPredefinedWhereClause().trim() ) ) return whereClause.toString();
    return new StringBuffer().append( '(' ).append( whereClause.toString() ).append( ')' )
      .append( " AND " ).append( getPredefinedWhereClause() ).toString();
  }

  /**
  *   <code>unmarshall</code> converts the current row into Metadata
  *   with its origin set, or prints and throws the error on failure.
  *
  *
  *   @param  resultSet 
  *   @return zws.data.Metadata
  *   @exception java.lang.Exception
  */

  private Metadata unmarshall( ResultSet resultSet ) throws Exception { 

    try {
      MetadataBase data = new MetadataBase();
  
      // iterate the columns of the ResultSet:
  
      ResultSetMetaData rsmd = resultSet.getMetaData();
      int numberOfColumns = rsmd.getColumnCount();

      // Keys are the column labels, so the select clause must yield the labels PINAME, BRPATH,
      // PIVREV, PIVVER and CREATEDON for the origin fields below.
      for ( int col = 1; col <= numberOfColumns; col++ ) {
        data.set( rsmd.getColumnLabel( col ), resultSet.getString( col ) );
      }

      String createdOn;
      String name = data.get( PINAME );

      String branch = data.get( ProiOracleSource.BRANCH );
      String revision = data.get( ProiOracleSource.REVISION );
      String version = data.get( ProiOracleSource.VERSION );

      createdOn = data.get( ProiOracleSource.CREATED_ON );

      // The creation value is appended as the column's text, with no date parsing.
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
      // The rethrow stops executeQuery, whose finally still releases the connection; rows already
      // stored stay stored.
      e.printStackTrace();
      throw e;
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

  /**
   * Same column label as ProiOracleSource.PINAME.
   */
  public static String PINAME = "PINAME";
  /**
   * Origin's separator, so OriginMaker can split the joined fields.
   */
  private static String delim = Origin.delim;
}
