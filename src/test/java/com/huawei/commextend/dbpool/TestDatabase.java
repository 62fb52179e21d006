/*
 * Lets tests write rows to MCDB and read them back through the same DBPool that the code under
 * test uses. Each helper calls init first, so it reloads the pool settings from conf/db.properties
 * even if an earlier test loaded other settings. Statements are prepared once per call and bound
 * with JDBC's 1-based parameter indexes.
 */
package com.huawei.commextend.dbpool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: points the pool at the MCDB stand-in (conf/db.properties) and runs set-up SQL.
 */
public final class TestDatabase
{
    private TestDatabase()
    {
    }
    
    /**
     * Synchronized so that tests running at the same time do not reload the settings together.
     */
    public static synchronized void init()
    {
        DBConfiguration.getInstance().initDBConf("conf/db.properties");
    }
    
    /** runs sql once per row of values */
    public static void update(String sql, Object[]... rows) throws SQLException
    {
        init();
        try (Connection conn = DBPool.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql))
        {
            // A call with no rows still runs the statement once, with no parameters bound; the
            // loop below then does nothing.
            if (rows.length == 0)
            {
                ps.executeUpdate();
            }
            for (Object[] row : rows)
            {
                for (int i = 0; i < row.length; i++)
                {
                    // JDBC parameters count from 1, so value i of the row goes to parameter i + 1.
                    ps.setObject(i + 1, row[i]);
                }
                // The statement is run once for each row, so several rows in one call become
                // several separate inserts or deletes.
                ps.executeUpdate();
            }
        }
    }
    
    /** the rows of a query, each as its columns joined by "=" */
    public static List<String> query(String sql, Object... params) throws SQLException
    {
        init();
        List<String> rows = new ArrayList<String>();
        try (Connection conn = DBPool.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
            {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    // The first column starts the string so there is no leading '='.
                    // String.valueOf turns a SQL NULL into "null", so a row (6001, 120) becomes
                    // "6001=120".
                    StringBuilder row = new StringBuilder(String.valueOf(rs.getObject(1)));
                    for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
                    {
                        row.append('=').append(rs.getObject(i));
                    }
                    rows.add(row.toString());
                }
            }
        }
        return rows;
    }
}
