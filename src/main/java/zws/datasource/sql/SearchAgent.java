package zws.datasource.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.StringTokenizer;

import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.datasource.DatasourceSearchAgentBase;

/**
 * Search agent that queries the table of an SQLSource using the search criteria.
 */
public class SearchAgent extends DatasourceSearchAgentBase
{
    //==================================================================================================================
    // Implementation of abstract method
    //==================================================================================================================

    public void executeQuery()
            throws Exception
    {
        // get a connection
        SQLSource source = (SQLSource) getDatasource();
        Connection c = source.getConnection();

       // construct the search
       String clause = constructWhereClause();
       if ("".equals(clause.trim()))
       {
           source.release(c);
           return;
       }

       String sql = "SELECT ";
       sql += " * from " + source.getDatabaseName() + "."
           + source.getTableName()
               + " WHERE " + clause;

       if (0 < getMaxCount())
        { sql += " FETCH FIRST " + getMaxCount() + " ROWS ONLY"; }

       PreparedStatement s = c.prepareStatement(sql);

       // execute the query, and grab the results
       ResultSet r = s.executeQuery();
       while (r.next())
       { store(unmarshall(r)); }

       // release the connection
       r.close();
       s.close();
       source.release(c);
    }

    //==================================================================================================================
    // Create WHERE component in sql query
    //==================================================================================================================

    private String constructWhereClause()
    {
        // normalize the wildcards
        StringTokenizer tokens = new StringTokenizer(getCriteria().toString(), "=");
        String criteria = tokens.nextToken();
        String token = null;
        while (tokens.hasMoreTokens())
        {
            token = tokens.nextToken();
            if (-1 < token.indexOf('*'))
            { criteria += "~" + token; }
            else
            { criteria += "=" + token; }
        }

        // convert the specification to an SQL equivilant
        StringBuffer spec = new StringBuffer(criteria);
        StringBuffer whereClause = new StringBuffer();

        // construct the where clause
        // (mode is a state variable used to track whether a quote has
        // been output or not)
        String mode = "normal";
        for (int idx = 0; idx < getCriteria().toString().length(); idx++)
        {
            if ('[' == spec.charAt(idx))
            { whereClause.append('('); }

            else if (']' == spec.charAt(idx))
            { whereClause.append(')'); }

            else if ('&' == spec.charAt(idx))
            { whereClause.append("AND"); }

            else if ('|' == spec.charAt(idx))
            { whereClause.append("OR"); }

            else if ('=' == spec.charAt(idx))
            { whereClause.append("='"); mode = "value"; }

            else if ('~' == spec.charAt(idx))
            { whereClause.append(" LIKE '"); mode = "value"; }

            else if ("value".equals(mode))
            {
                if ('*' == spec.charAt(idx))
                { whereClause.append('%'); }

                else if (' ' == spec.charAt(idx) && (idx + 1 == spec.length() || -1 < "&|]".indexOf(spec.charAt(idx + 1))))
                { whereClause.append("' "); mode = "normal"; }

                else
                { whereClause.append(spec.charAt(idx)); }
            }

            else
            { whereClause.append(spec.charAt(idx)); }
        }

        return whereClause.toString();
    }

    //==================================================================================================================
    // Unmarshall a Metadata component
    //==================================================================================================================

    private Metadata unmarshall(ResultSet r)
    {
        try {
            MetadataBase data = new MetadataBase();
            ResultSetMetaData rsmd = r.getMetaData();
            int numberOfColumns = rsmd.getColumnCount();

            for(int col = 1; col <= numberOfColumns; col++)
            {
                data.set(rsmd.getColumnLabel(col), r.getString(col));
            }


            // extract the origin
            data.setOrigin(((SQLSource) getDatasource()).createOrigin(data));

            // return the metadata
            return data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

}
