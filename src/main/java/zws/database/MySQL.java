package zws.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Vector;

import zws.application.Properties;
import zws.application.server.synchronization.Names;

/**
 * The node's JDBC helper: runs a statement with its parameters against the
 * MariaDB database of a JDBC URL, by default the database of the synchronization
 * records (the zws-synchronization-database property).
 */
public class MySQL {

    public MySQL() {
    }

    public MySQL(String url) {
        this.url = url;
    }

    public Connection connect() throws Exception {
        return DriverManager.getConnection((null == url) ? Properties.get(Names.SYNCHRONIZATION_DATABASE) : url);
    }

    /**
     * @return the number of rows the statement changed
     */
    public int update(String sql, Object[] args) throws Exception {
        Connection con = connect();
        try {
            return prepare(con, sql, args).executeUpdate();
        } finally {
            con.close();
        }
    }

    /**
     * @return the rows the query answers, each a String[] of its columns' values
     */
    public Collection query(String sql, Object[] args) throws Exception {
        Collection rows = new Vector();
        Connection con = connect();
        try {
            ResultSet r = prepare(con, sql, args).executeQuery();
            ResultSetMetaData meta = r.getMetaData();
            int columns = meta.getColumnCount();
            while (r.next()) {
                String[] row = new String[columns];
                for (int col = 0; col < columns; col++) {
                    Timestamp time = (Types.TIMESTAMP == meta.getColumnType(col + 1)) ? r.getTimestamp(col + 1) : null;
                    row[col] = (null == time) ? r.getString(col + 1) : time.toString();
                }
                rows.add(row);
            }
        } finally {
            con.close();
        }
        return rows;
    }

    private PreparedStatement prepare(Connection con, String sql, Object[] args) throws Exception {
        PreparedStatement st = con.prepareStatement(sql);
        for (int idx = 0; idx < args.length; idx++) {
            st.setObject(idx + 1, args[idx]);
        }
        return st;
    }

    private String url = null;
}
