package zws.datasource.intralinkSQL;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import zws.bill.intralink.BillOfMaterials;
import zws.data.Metadata;
import zws.datasource.DatasourceBase;
import zws.datasource.intralink.IntralinkSource;
import zws.exception.NameNotFound;
import zws.exception.UnsupportedOperation;
import zws.origin.Origin;
import zws.security.Authentication;
import zws.service.datasource.DatasourceSvc;

/**
*   <code>ProiOracleSource</code> reads data from an Intralink
*   Oracle database using SQL.  It dynamically constructs the
*   search SQL from User searching criteria.  As written,
*   the ProiOracleSource class is dependent upon a specific
*   Intralink Database schema.
*
*
*/

public class ProiOracleSource extends DatasourceBase {
  /**
  *   <code>getType</code> 
  *   
  *   Returns a String that uniquely identifies the type of Datasource
  *   in the data source hierarchy.
  *
  *
  *   @return java.lang.String
  */

  public String getType() {
    return "Oracle-8i";
  }


  /**
   * Every agent gets this source, its name and the three clauses set on this source. The clauses
   * are copied when the agent is made, so later setter calls do not reach agents that already
   * exist.
   */
  public zws.search.SearchAgent materializeSearchAgent() {
    SearchAgent agent = new SearchAgent();
    agent.setDatasource( this );
    agent.setName( getName() );
    agent.setSelectClause( selectClause );
    agent.setFromClause( fromClause );
    agent.setPredefinedWhereClause( predefinedWhereClause );
    return agent;
  }


  /**
   * No latest filter is added. This is the same plain agent that materializeSearchAgent returns.
   */
  public zws.search.SearchAgent materializeLatestSearchAgent() {
    return materializeSearchAgent();
  }


  public zws.search.SearchAgent materializeLatestRevSearchAgent() { 
    return materializeSearchAgent();
  }





  /**
  *   <code>contains</code> is not supported by this Datasource
  *   and always throws UnsupportedOperation.
  *
  *
  *   @param  name
  *   @param  id
  *   @return boolean
  *   @exception java.lang.Exception
  */

  public boolean contains( String name, Authentication id ) throws Exception {
    throw new UnsupportedOperation( getServerName() + "|" + getName() + ".contains(origin, id)" );
  }
 

  /**
   * Closes only the idle connections in the pool. Connections handed out and not yet released stay
   * in activeConnections. Each connection is removed before it is closed, so one whose close fails
   * is still dropped.
   */
  public synchronized void inactivate() { 
    // close the pooled connections; getConnection opens new ones when needed again
    while ( !connectionPool.isEmpty() ) {
      try {
        ( ( Connection ) connectionPool.remove( connectionPool.size() - 1 ) ).close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  } 


  private void registerDriver() throws ClassNotFoundException  {
    // The driver class is loaded once per instance. A later setDriverClassName has no effect on
    // the driver already loaded.
    if ( null != SQLDriver ) {
      return;
    }
    SQLDriver = Class.forName( driverClassName );
  }

  /**
  *   <code>getConnection</code> returns a pooled connection, or opens
  *   a new one when the pool is empty.
  *
  *
  *   @return java.sql.Connection
  *   @exception java.lang.Exception
  */

  public synchronized Connection getConnection() throws Exception {
    Connection con;

    // register the driver:
  
    try {
      registerDriver();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

    // Tries three ways in turn: the URL alone, then the URL with user and password arguments, then
    // the URL with "user" and "password" properties. Only the last failure is wrapped in the
    // thrown exception.
    if ( connectionPool.isEmpty() ) {

      // try the URL alone first, then with the credentials:
      try {
        con = DriverManager.getConnection( getConnectionURL() );
      } catch (Exception e) {
        try {
          con = DriverManager.getConnection( getConnectionURL(), getUsername(), getPassword() );
        } catch (Exception e2) {
          try {
            Properties properties = new Properties();
            properties.setProperty( "user", getUsername() );
            properties.setProperty( "password", getPassword() );

            con = DriverManager.getConnection( getConnectionURL(), properties );
          } catch (Exception e3) {
            e.printStackTrace();
            throw new Exception( "could not connect to Database: " + getName(), e3 );
          }
        }
      }
    } else {
      // otherwise, get a connection from the connectionPool:
      con = ( Connection ) connectionPool.remove( connectionPool.size() - 1 );
    }

    if ( null == con ) {
      return con;
    }

    // The connection is recorded so that release can refuse connections this source did not hand
    // out.
    activeConnections.add( con );
    return con;
  }


  /**
  *   <code>release</code> returns a connection obtained from
  *   getConnection to the pool.
  *
  *
  *   @param  con 
  *   @exception java.lang.Exception
  */

  public synchronized void release( Connection con ) throws Exception {
    // A connection released twice fails the second time, because the first release already removed
    // it from activeConnections.
    if ( activeConnections.remove( con ) ) {
      connectionPool.add( con );
    } else {
      throw new Exception( "Can nt release a connection - not created by datasource: " + getName() );
    }
  }
 

  /**
   * The methods that delegate to the Intralink source need setIntralinkSourceName to have run
   * first. Until then intralinkSource is null.
   */
  public String objectName( String name ) {
    return getIntralinkSource().objectName( name );
  }


  /**
  *   <code>findMetadataForPackage</code> returns the given metadata
  *   unchanged.
  *
  *
  *   @param  data 
  *   @param  includeHistory 
  *   @param  id
  *   @return zws.data.Metadata
  *   @exception java.lang.Exception
  */

  public Metadata findMetadataForPackage( Metadata data, boolean includeHistory, Authentication id ) throws Exception {
    return data;
  }
  
  /**
  *   <code>extractBinary</code> exports the binary of o into outputDir
  *   through the Intralink source.
  *
  *
  *   @param  o 
  *   @param  id 
  *   @param  outputDir 
  *   @exception java.lang.Exception  
  *   @see zws.datasource.intralink.IntralinkSource#exportBinary        
  *   @return java.io.File
  */

  public File exportBinary( Origin o, File outputDir, Authentication id ) throws Exception {
    return getIntralinkSource().exportBinary( o, outputDir, id );
  }


  public Metadata find( Origin o, Authentication id ) throws Exception {
    return getIntralinkSource().find( o, id );
  }


  /**
  *   <code>getAsStoredBill</code> retrieves a BillOfMaterials containing
  *   references to all the descendents of the top-level ProductStructure
  *   specified by origin.
  *
  *
  *   @param  origin - IntralinkOrigin
  *   @return zws.bill.intralink.BillOfMaterials
  *   @exception java.lang.Exception
  */

  public BillOfMaterials getAsStoredBill( Origin origin ) throws Exception {
    return getIntralinkSource().getAsStoredBill( origin );
  }

  /**
  *   <code>getLatestBill</code> retrieves a BillOfMaterials containing
  *   references to all the descendents of the top-level ProductStructure
  *   specified by origin.
  *
  *
  *   @param  origin - IntralinkOrigin
  *   @return zws.bill.intralink.BillOfMaterials
  *   @exception java.lang.Exception
  */

  public BillOfMaterials getLatestBill( Origin origin ) throws Exception {
    return getIntralinkSource().getLatestBill( origin );
  }

  /**
  *   <code>getBill</code> retrieves a BillOfMaterials containing
  *   references to all the descendents of the top-level ProductStructure
  *   specified by origin.
  *
  *
  *   @param  origin - IntralinkOrigin
  *   @param  asStored 
  *   @return zws.bill.intralink.BillOfMaterials
  *   @exception java.lang.Exception
  */

  public BillOfMaterials getBill( Origin origin, boolean asStored ) throws Exception {
    return getIntralinkSource().getBill( origin, asStored );
  }


  public String getDriverClassName() { 
    return driverClassName;
  }


  public void setDriverClassName( String value ) {
    this.driverClassName = value;
  }


  public String getConnectionURL() {
    return connectionURL;
  }


  public void setConnectionURL( String value ) {
    this.connectionURL = value;
  }


  public String getUsername() {
    return username;
  }


  public void setUsername( String value ) {
    this.username = value;
  }


  public String getPassword() {
    return password;
  }

  
  public void setPassword( String value ) {
    this.password = value;
  }

  public String getIntralinkSourceName() {
    return intralinkSourceName;
  }


  private IntralinkSource getIntralinkSource() {
    return intralinkSource;
  }


  /**
  *   <code>setIntralinkSourceName</code> looks up the named Intralink
  *   source and remembers its name.
  *
  *
  *   @param  name 
  *   @exception zws.exception.NameNotFound
  */

  public void setIntralinkSourceName( String name ) throws NameNotFound {
    // validate: 
    intralinkSource = ( IntralinkSource ) DatasourceSvc.find( name );
    // The lookup runs before either field is assigned. If it throws NameNotFound, both the source
    // and its name keep their previous values.
    this.intralinkSourceName = name;
  }

  // the clauses of the search agent it materializes
  public void setSelectClause( String s ) { selectClause = s; }
  public void setFromClause( String s ) { fromClause = s; }
  public void setPredefinedWhereClause( String s ) { predefinedWhereClause = s; }
  private String selectClause = "";
  private String fromClause = "";
  private String predefinedWhereClause = "";

  /**
   * A connection sits in at most one of these lists: the pool while idle, or activeConnections
   * while handed out.
   */
  private transient List connectionPool = new ArrayList();
  private transient List activeConnections = new ArrayList();

  /**
   * Column labels that SearchAgent.unmarshall reads from each row to build the origin. The select
   * clause must return these columns under these labels.
   */
  public static String PINAME = "PINAME";
  public static String BRANCH = "BRPATH";
  public static String REVISION = "PIVREV";
  public static String VERSION = "PIVVER";
  public static String CREATED_ON = "CREATEDON";
  private static String LITERAL = "'";
  private IntralinkSource intralinkSource; 
  private transient Class SQLDriver;

  private String connectionURL;
  private String username;
  private String password;
  private String intralinkSourceName;
  private String tableNames;
  private String driverClassName;

}
