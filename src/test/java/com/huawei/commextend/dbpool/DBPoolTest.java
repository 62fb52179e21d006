/*
 * Checks that DBConfiguration, loaded from conf/db.properties, gives a working pooled connection
 * and builds table names with the double-dot form. It also checks that a bad settings load leaves
 * the earlier settings in force.
 */
package com.huawei.commextend.dbpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

/**
 * A pooled connection to MCDB (the stand-in behind DatabaseType 0).
 */
public class DBPoolTest
{
    @Test
    public void pooledConnectionReachesMcdb() throws Exception
    {
        TestDatabase.init();
        DBConfiguration conf = DBConfiguration.getInstance();
        // A database type of 0 in the settings file is read as Sybase.
        assertEquals(DBConfiguration.SYBASE_DB, conf.getDbType());
        // The database and table names are joined by "..", giving a name usable in SQL such as
        // "MCDB..tbl_NESPLock".
        assertEquals("MCDB..tbl_NESPLock", conf.tableName("MCDB", "tbl_NESPLock"));
        try (Connection conn = DBPool.getInstance().getConnection();
            ResultSet rs = conn.createStatement().executeQuery("select count(*) from " + conf.tableName("MCDB", "tbl_NESPLock")))
        {
            assertTrue(rs.next());
            // The lock table is expected to hold exactly one row.
            assertEquals(1, rs.getInt(1));
        }
    }
    
    @Test
    public void settingsWithoutDatabaseTypeChangeNothing()
    {
        TestDatabase.init();
        Properties props = new Properties();
        props.put(DBConfiguration.DB_IP, "127.0.0.2");
        props.put(DBConfiguration.DB_PORT, "1");
        try
        {
            // DB_TYPE is not in these properties, so parsing it throws before the new IP and port
            // are applied.
            DBConfiguration.getInstance().initDBConf(props);
            fail("NumberFormatException expected");
        }
        catch (NumberFormatException e)
        {
            // The values loaded from conf/db.properties are still in place after the failed load.
            assertEquals("127.0.0.1", DBConfiguration.getInstance().getDbIPAdd());
            assertEquals(5432, DBConfiguration.getInstance().getDbPort());
        }
    }
}
