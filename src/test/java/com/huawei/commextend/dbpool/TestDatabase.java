package com.huawei.commextend.dbpool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Test helper: points the pool at the MCDB stand-in (conf/db.properties) and runs set-up SQL.
 */
public final class TestDatabase
{
    private TestDatabase()
    {
    }
    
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
            if (rows.length == 0)
            {
                ps.executeUpdate();
            }
            for (Object[] row : rows)
            {
                for (int i = 0; i < row.length; i++)
                {
                    ps.setObject(i + 1, row[i]);
                }
                ps.executeUpdate();
            }
        }
    }
}
