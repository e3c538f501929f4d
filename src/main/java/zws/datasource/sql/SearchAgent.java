/*
 * Runs a search against the table of the SQLSource this agent is bound to. The criteria text is
 * first rewritten so that an equality with a '*' in its value becomes a LIKE marker. That text is
 * then scanned character by character into an SQL WHERE clause, with the values collected as bound
 * parameters. Each resulting row becomes Metadata keyed by column label, gets an origin from the
 * source and is passed to store. The connection is borrowed from the source and released when the
 * query ends, even on failure.
 */
package zws.datasource.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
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
        // The connection is taken before the clause is built, so even the early return for empty
        // criteria passes through the finally block that releases it.
        Connection c = source.getConnection();
        PreparedStatement s = null;
        try
        {
            // construct the search, its values bound as parameters
            List values = new ArrayList();
            String clause = constructWhereClause(values);
            // Criteria that produce an empty clause run no query and store nothing.
            if ("".equals(clause.trim()))
            {
                return;
            }

            String sql = "SELECT ";
            sql += " * from " + source.getDatabaseName() + "."
                + source.getTableName()
                    + " WHERE " + clause;

            // A positive maximum count limits the rows with FETCH FIRST, so the database must
            // accept that clause; zero or less means no limit.
            if (0 < getMaxCount())
            { sql += " FETCH FIRST " + getMaxCount() + " ROWS ONLY"; }

            s = c.prepareStatement(sql);
            // JDBC parameters are numbered from 1, so the value collected first fills the first
            // placeholder.
            for (int idx = 0; idx < values.size(); idx++)
            { s.setString(idx + 1, (String) values.get(idx)); }

            // execute the query, and grab the results
            ResultSet r = s.executeQuery();
            while (r.next())
            { store(unmarshall(r)); }
            r.close();
        }
        finally
        {
            // release the connection, also when the query fails
            try { if (null != s) { s.close(); } }
            finally { source.release(c); }
        }
    }

    //==================================================================================================================
    // Create WHERE component in sql query
    //==================================================================================================================

    private String constructWhereClause(List values)
    {
        // normalize the wildcards
        StringTokenizer tokens = new StringTokenizer(getCriteria().toString(), "=");
        // Splitting on '=' treats a run of '=' characters as one separator. For example, "a<=5"
        // gives the tokens a< and 5 and is rebuilt as a<=5.
        if (!tokens.hasMoreTokens())
        { return ""; }
        String criteria = tokens.nextToken();
        String token = null;
        while (tokens.hasMoreTokens())
        {
            token = tokens.nextToken();
            // Each token after an '=' holds that value together with any text up to the next '='.
            // If the token contains '*', the '=' in front of it becomes '~'. For name=ab* &
            // type=doc, the tokens are name, ab* & type and doc, which gives name~ab* & type=doc.
            if (-1 < token.indexOf('*'))
            { criteria += "~" + token; }
            else
            { criteria += "=" + token; }
        }

        // convert the specification to an SQL equivilant
        StringBuffer spec = new StringBuffer(criteria);
        StringBuffer whereClause = new StringBuffer();
        StringBuffer value = new StringBuffer();

        // construct the where clause
        // (mode is a state variable used to track whether a value is
        // being read or not; each value is a parameter, added to values)
        String mode = "normal";
        // Outside a value, brackets become parentheses, & and | become AND and OR, and '=' becomes
        // =?. A '~' becomes LIKE ?, and a < or > not followed by '=' gets a ? after it; each of
        // these last three starts a value. Inside a value, '*' becomes '%', and a space ends the
        // value only when it is followed by &, |, ] or the end, so values may contain spaces. For
        // example, name~ab* & type=doc becomes name LIKE ? AND type=? with the values ab% and doc,
        // and a<=5 becomes a<=? with the value 5.
        for (int idx = 0; idx < spec.length(); idx++)
        {
            if ("value".equals(mode))
            {
                if ('*' == spec.charAt(idx))
                { value.append('%'); }

                else if (' ' == spec.charAt(idx) && (idx + 1 == spec.length() || -1 < "&|]".indexOf(spec.charAt(idx + 1))))
                { whereClause.append(' '); values.add(value.toString()); value.setLength(0); mode = "normal"; }

                else
                { value.append(spec.charAt(idx)); }
            }

            else if ('[' == spec.charAt(idx))
            { whereClause.append('('); }

            else if (']' == spec.charAt(idx))
            { whereClause.append(')'); }

            else if ('&' == spec.charAt(idx))
            { whereClause.append("AND"); }

            else if ('|' == spec.charAt(idx))
            { whereClause.append("OR"); }

            else if ('=' == spec.charAt(idx))
            { whereClause.append("=?"); mode = "value"; }

            else if ('~' == spec.charAt(idx))
            { whereClause.append(" LIKE ?"); mode = "value"; }

            else if (-1 < "<>".indexOf(spec.charAt(idx)) && idx + 1 < spec.length() && '=' != spec.charAt(idx + 1))
            { whereClause.append(spec.charAt(idx)).append('?'); mode = "value"; }

            else
            { whereClause.append(spec.charAt(idx)); }
        }

        // a value that runs to the end
        if ("value".equals(mode))
        { values.add(value.toString()); }

        return whereClause.toString();
    }

    //==================================================================================================================
    // Unmarshall a Metadata component
    //==================================================================================================================

    private Metadata unmarshall(ResultSet r)
            throws Exception
    {
        // Stores every column of the current row as text under its label, then asks the source to
        // build the origin from those values.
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
            // The failure is printed here and rethrown unchanged to executeQuery.
            e.printStackTrace();
            throw e;
        }
    }

}
