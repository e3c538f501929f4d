/*
 * Serves metadata and binary files from one table of a database reached over JDBC. Connections
 * come from getConnection and must be handed back with release; these two methods move each
 * connection between an active list and an idle pool under the instance lock. Each row is
 * identified by the values of the uniqueIDColumns joined with Names.ORIGIN_DELIMITER. getUniqueID
 * builds that key from a row, getValue splits it again, and contains and find turn it back into a
 * WHERE clause with one bound parameter per column. createOrigin pairs the key with a display name
 * built from nameSpec. Binaries are located by a copy of the FTP finder prototype, whose URL is
 * then opened.
 */
package zws.datasource.sql;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import zws.application.Names;
import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.datasource.DatasourceBase;
import zws.datasource.sql.finder.FTP;
import zws.exception.InvalidOrigin;
import zws.exception.UnsupportedOperation;
import zws.origin.Origin;
import zws.origin.OriginBase;
import zws.security.Authentication;
import zws.util.KeyValue;

public class SQLSource extends DatasourceBase
{

    //==================================================================================================================
    // Satisfy Datasource interface
    //==================================================================================================================

    public String getType()
    { return "sql"; }

    /**
     * Every search agent, including the latest and latest-revision variants below, is a new
     * SearchAgent bound to this source, so it searches this table using this source's connections.
     */
    public zws.search.SearchAgent materializeSearchAgent()
    {
        SearchAgent agent = new SearchAgent();
        agent.setDatasource(this);

        return agent;
    }

    public zws.search.SearchAgent materializeLatestSearchAgent()
    { return materializeSearchAgent(); }

    public zws.search.SearchAgent materializeLatestRevSearchAgent()
    { return materializeSearchAgent(); }


    /**
     * Lookup by name is not supported: the call always throws UnsupportedOperation naming this
     * server and source.
     */
    public boolean contains(String name, Authentication id)
        throws Exception
    {
        throw new UnsupportedOperation(
                getServerName() + "|" +
                getName() + ".contains(origin, id)");
    }

    /**
     * Closes only idle pooled connections; connections that were handed out and not yet released
     * stay in activeConnections. Each connection is removed from the pool before it is closed, so
     * a failed close is printed and the loop still ends.
     */
    public synchronized void inactivate()
    {
        // close the pooled connections; getConnection opens new ones when needed again
        while (!connectionPool.isEmpty())
        {
            try { ((Connection) connectionPool.remove(connectionPool.size() - 1)).close(); }
            catch (Exception e) { e.printStackTrace(); }
        }
    }



    //==================================================================================================================
    // JDBC Driver
    //==================================================================================================================

    private void registerDriver()
            throws ClassNotFoundException
    {
        // Loads the driver class only once. Loading a JDBC driver class registers it with
        // DriverManager, which getConnection relies on.
        if (null == SQLDriver)
        { SQLDriver = Class.forName(driverClassName); }
    }

    /**
     * Hands out an idle pooled connection if there is one, otherwise opens a new one, and records
     * it as active so that release will accept it back. Every call must be paired with release, as
     * contains, find and SearchAgent do in their finally blocks.
     */
    public synchronized Connection getConnection()
            throws Exception
    {
        // register driver
        try {
            registerDriver();
        }
        catch (Exception e)
        {
            // could not register driver
            e.printStackTrace();
            throw e;
        }


        // create a connection
        Connection con;
        // Idle connections are reused last-in, first-out, by removing them from the end of the
        // pool.
        if (connectionPool.isEmpty())
        {

            // try with connection string only
            try { 
                // Three ways are tried in turn: the URL alone, then the URL with username and
                // password, then the same credentials passed as user and password properties. Each
                // later attempt runs only when the one before it throws.
                con = DriverManager.getConnection(getConnectionURL()); 
            }

            // try with username and password
            catch(Exception e) 
            {
                try {
                    con = DriverManager.getConnection(getConnectionURL(),
                                                    getUsername(),
                                                    getPassword());
                } 
                catch(Exception e2) 
                {
                    try
                    {
                        Properties properties = new Properties();
                        properties.setProperty("user", getUsername());
                        properties.setProperty("password", getPassword());
                        con = DriverManager.getConnection(getConnectionURL(), properties);
                    }
                    catch (Exception e3)
                    {
                        // Prints the failure of the first attempt, then throws an exception that
                        // carries the failure of the last attempt.
                        e.printStackTrace();
                        // could not create connection
                        throw new Exception("could not connect to Database: " + getName(), e3);
                    }
                }
            }
        }

        // reuse an existing connection
        else
        { con = (Connection) connectionPool.remove(connectionPool.size() - 1); }


        // tag the connection and return it
        if (null != con)
        { activeConnections.add(con); }

        return con;
    }

    /**
     * Accepts only connections currently recorded as active, matched by List.remove using equals.
     * Releasing the same connection twice, or one obtained elsewhere, throws. A released
     * connection stays open in the pool for reuse.
     */
    public synchronized void release(Connection con)
            throws Exception
    {
        if (activeConnections.remove(con))
        { connectionPool.add(con); }

        else
        { throw new Exception("Can nt release a connection - not created by datasource: " + getName()); }
    }

    //==================================================================================================================
    // Metadata Mapping
    //==================================================================================================================

    public Origin createOrigin(Metadata metadata)
    {
        // The origin's unique ID comes from the unique ID columns and its name from nameSpec, both
        // read from the given metadata.
        OriginBase origin = new OriginBase();
        origin.setDomainName(getDomainName());
        origin.setServerName(getServerName());
        origin.setDatasourceType(getType());
        origin.setDatasourceName(getName());
        origin.setUniqueID(getUniqueID(metadata));
        origin.setName(lookupName(metadata, nameSpec));
        return origin;
    }

    /**
     * Concatenates one piece per delimiter-separated token of the spec. For example, a spec with
     * the token 'DOC-' followed by the token NUMBER, applied to a row whose NUMBER is 7, gives
     * DOC-7.
     */
    private String lookupName(Metadata metadata, String nameSpec)
    {
        String name = "";

        // tokenize
        StringTokenizer tokens = new StringTokenizer(nameSpec, Names.ORIGIN_DELIMITER);
        while (tokens.hasMoreTokens())
        { name += parseNameSpecToken(metadata, tokens.nextToken().trim()); }

        // return
        return name;
    }

    private String parseNameSpecToken(Metadata metadata, String field)
    {
        String s = "";
        // A token containing a quote is a literal, and the text between its first and last quote
        // is used as is. Any other token names a field whose trimmed value is used; a field with
        // no value contributes the text null through string concatenation.
        if (-1 < field.indexOf(LITERAL))
        { return field.substring(field.indexOf(LITERAL) + 1, field.lastIndexOf(LITERAL)); }
        else
        {
            s += metadata.get(field);
            return s.trim();
        }
    }

    /**
     * Joins the trimmed values of the unique ID columns, in column order, with the origin
     * delimiter. For example, columns A and B with values " 12 " and "x" give 12, then the
     * delimiter, then x. Returns null when no columns are configured.
     */
    public String getUniqueID(Metadata metadata)
    {
        String id = null;

        // tokenize
        StringTokenizer tokens = new StringTokenizer(uniqueIDColumns, Names.ORIGIN_DELIMITER);

        if (tokens.hasMoreTokens())
        { id = metadata.get(tokens.nextToken().trim()).trim();  }
        while (tokens.hasMoreTokens())
        { id += Names.ORIGIN_DELIMITER + metadata.get(tokens.nextToken().trim()).trim(); }

        return id;
    }

    /**
     * Walks the column list and the origin's ID tokens side by side and stops at the column named
     * fieldName, returning the ID token in the same position. For columns A and B and ID tokens 12
     * and x, asking for B gives x, and asking for a column not in the list gives null.
     */
    public String getValue(Origin origin, String fieldName)
    {
        String field = uniqueIDColumns;
        String value = origin.getUniqueID();

        StringTokenizer ids = new StringTokenizer(origin.getUniqueID(), Names.ORIGIN_DELIMITER);
        StringTokenizer fields = new StringTokenizer(uniqueIDColumns, Names.ORIGIN_DELIMITER);

        if (fields.hasMoreTokens())
        { field = fields.nextToken().trim(); value = ids.nextToken(); }

        // If the ID has fewer tokens than there are columns before a match is found, nextToken
        // throws NoSuchElementException.
        while (fields.hasMoreTokens() && ! fieldName.trim().equals(field))
        { field = fields.nextToken().trim(); value = ids.nextToken(); }

        // null, if fieldName is none of the unique id columns
        return fieldName.trim().equals(field) ? value : null;
    }

    //==================================================================================================================
    // Add a fieldname, fieldtype
    //==================================================================================================================

    public void addFieldType(KeyValue k)
    { fieldTypes.put(k.getKey(), k); }


    //==================================================================================================================
    // Contains and Find
    //==================================================================================================================

    public boolean contains(Origin o, Authentication id)
        throws Exception
    {
        StringTokenizer originTokens = new StringTokenizer(o.getUniqueID(), Names.ORIGIN_DELIMITER);
        StringTokenizer uniqueIDFieldTokens = new StringTokenizer(uniqueIDColumns, Names.ORIGIN_DELIMITER);

        // The ID must have exactly one token per unique ID column so that every placeholder built
        // below gets a value; otherwise InvalidOrigin is thrown before any connection is taken.
        if (originTokens.countTokens() != uniqueIDFieldTokens.countTokens())
        { throw new InvalidOrigin(o); }

        String whereClause = "";
        if (uniqueIDFieldTokens.hasMoreTokens())
        {
            // Column names go into the SQL text, while the ID values are bound as parameters. For
            // example, columns A and B give A=? AND B=?.
            whereClause  = uniqueIDFieldTokens.nextToken() + "=?";
        }
        while (uniqueIDFieldTokens.hasMoreTokens())
        {
            whereClause += " AND " + uniqueIDFieldTokens.nextToken() + "=?";
        }

        Connection c = getConnection();
        PreparedStatement s = null;
        try
        {
            s = c.prepareStatement(
                    "SELECT " + getUniqueIDColumns() + " from "
                    + getDatabaseName()
	            + "."
        	    + getTableName()
		    + " WHERE "
                    + whereClause);

            // bind the unique id values to the placeholders, in column order
            int param = 1;
            // Binds the ID tokens to the placeholders in the same order in which the columns were
            // listed.
            while (originTokens.hasMoreTokens())
            { s.setString(param++, originTokens.nextToken()); }

            // execute the query, and grab the results
            ResultSet r = s.executeQuery();
            // True when at least one row matches; the selected values themselves are not read.
            boolean exists = r.next();
            r.close();

            // return
            return exists;
        }
        finally
        {
            // release the connection, also when the query fails
            try { if (null != s) { s.close(); } }
            finally { release(c); }
        }
    }

    /**
     * Writes the binary located by the finder to a file in outputDir named after the origin's
     * name, and returns that file.
     */
    public File exportBinary(Origin o, File outputDir, Authentication id)
        throws Exception
    {
        String filename = o.getName();
            // The shared prototype is copied so that setting this origin does not change the
            // finder that other calls start from.
            FTP finder = (FTP) getFinderPrototype().copy();
            finder.setOrigin(o);
            finder.setDatasource(this);
        URL url = finder.find();

        InputStream binary = url.openStream();
        OutputStream outFile;
        try
        {
            // If the output file cannot be opened, the input stream that is already open is closed
            // before the error is passed on.
            outFile = new FileOutputStream(
                new StringBuffer()
                .append(outputDir)
                .append(Names.PATH_SEPARATOR)
                .append(filename)
                .toString());
        }
        catch (IOException io) { binary.close(); throw io; }
        try
        {
            try
            {
                // read the first byte of the binary object
                int b;
                // Copies one byte at a time until read returns -1, so an empty source still
                // produces an empty file.
                b = binary.read();

                // close the output stream, if there was no binary object
                if (-1 == b)
                { outFile.close(); }

                // push bytes into the local filesystem
                while (-1 < b)
                {
                    outFile.write(b);
                    b = binary.read();
                }


                // allow the file to be created
                File f = new File(outputDir, filename);
                // Spins until the file system reports the file as present, with no pause or limit.
                while (!f.exists()) {}

                // return the file
                return f;

            }
            catch (IOException io) { throw io; }

        }
        finally
        {
            // close the stream
            binary.close();
            outFile.close();
        }
    }

    public Metadata find(Origin o, Authentication id)
        throws Exception
    {
        StringTokenizer originTokens = new StringTokenizer(o.getUniqueID(), Names.ORIGIN_DELIMITER);
        StringTokenizer uniqueIDFieldTokens = new StringTokenizer(uniqueIDColumns, Names.ORIGIN_DELIMITER);

        // At least one unique ID column must be configured, since nextToken otherwise throws
        // NoSuchElementException. Unlike contains, this method does not check the number of ID
        // tokens against the columns.
        String whereClause = uniqueIDFieldTokens.nextToken() + "=?";
        while (uniqueIDFieldTokens.hasMoreTokens())
        { whereClause += " AND " + uniqueIDFieldTokens.nextToken() + "=?"; }

        Connection c = getConnection();
        PreparedStatement s = null;
        try
        {
            s = c.prepareStatement(
                    "SELECT * from " + getDatabaseName() + "." + getTableName() + " WHERE " + whereClause);
            int param = 1;
            while (originTokens.hasMoreTokens())
            { s.setString(param++, originTokens.nextToken()); }

            // the row's fields, and its origin
            ResultSet r = s.executeQuery();
            MetadataBase data = null;
            // Only the first matching row is read; when no row matches, null is returned.
            if (r.next())
            {
                data = new MetadataBase();
                ResultSetMetaData rsmd = r.getMetaData();
                for (int col = 1; col <= rsmd.getColumnCount(); col++)
                { data.set(rsmd.getColumnLabel(col), r.getString(col)); }
                // The origin is rebuilt from the row's own values, so its unique ID and name come
                // from the columns named in uniqueIDColumns and nameSpec, looked up by their
                // labels in the result.
                data.setOrigin(createOrigin(data));
            }
            r.close();
            return data;
        }
        finally
        {
            // release the connection, also when the query fails
            try { if (null != s) { s.close(); } }
            finally { release(c); }
        }
    }

    /**
     * Opens the finder's URL and returns the open stream, which the caller must close.
     */
    public InputStream findBinary (Origin o, Authentication id)
        throws Exception
    {
        FTP finder = (FTP) getFinderPrototype().copy();
        finder.setOrigin(o);
        finder.setDatasource(this);
        return finder.find().openStream();
    }

    /**
     * Returns the given metadata unchanged; the history flag and credentials are not used.
     */
    public Metadata findMetadataForPackage(Metadata data, boolean includeHistory, Authentication id)
       throws Exception
    { return data;  }


    //==================================================================================================================
    // Accessors
    //==================================================================================================================

    public String getDriverClassName()
    { return driverClassName; }
    public void setDriverClassName(String s)
    { driverClassName = s; }

    public String getConnectionURL()
    { return connectionURL; }
    public void setConnectionURL(String s)
    { connectionURL = s; }

    public String getDatabaseName()
    { return databaseName; }
    public void setDatabaseName(String s)
    { databaseName = s; }

    public String getUsername()
    { return username; }
    public void setUsername(String s)
    { username = s; }

    public String getPassword()
    { return password; }
    public void setPassword(String s)
    { password = s; }

    public String getContainsQuery()
    { return queryContains; }
    public void setContainsQuery(String s)
    { queryContains = s; }

    public String getFindQuery()
    { return queryFind; }
    public void setFindQuery(String s)
    { queryFind = s; }

    public String getTableName()
    { return tableName; }
    public void setTableName(String s)
    { tableName = s; }

    public String getUniqueIDColumns()
    { return uniqueIDColumns; }
    public void setUniqueIDColumns(String s)
    { uniqueIDColumns = s; }

    public String getNameSpec()
    { return nameSpec; }
    public void setNameSpec(String s)
    {  nameSpec = s; }

    public void setFinderPrototype(FTP f)
    { finderPrototype = f; }
    public FTP getFinderPrototype()
    { return finderPrototype; }

    //==================================================================================================================
    // Instance variables
    //==================================================================================================================

    private String   connectionURL;
    private String   databaseName;
    private String   username;
    private String   password;
    private String   queryContains;
    private String   queryFind;
    /**
     * Column names separated by Names.ORIGIN_DELIMITER; their order fixes the order of the parts
     * of every unique ID.
     */
    private String   uniqueIDColumns;
    private String   tableName;
    /**
     * Tokens separated by Names.ORIGIN_DELIMITER, each either a quoted literal or a field name, as
     * read by lookupName.
     */
    private String   nameSpec;
    /**
     * Maps each field name to the KeyValue added for it; adding another with the same key replaces
     * the earlier entry.
     */
    private Map	     fieldTypes = new HashMap();
    private String   driverClassName;
    private transient Class SQLDriver;
    /**
     * Idle connections ready for reuse; getConnection takes from this list and release adds to it.
     */
    private transient List connectionPool = new ArrayList();
    /**
     * Connections handed out by getConnection and not yet released.
     */
    private transient List activeConnections = new ArrayList();
    private FTP      finderPrototype;

    /**
     * The quote character that marks a literal in nameSpec.
     */
    private static String LITERAL = "'";
}
