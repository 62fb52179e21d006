/*
 * Gets the database settings for a logical name from the MC process and checks that they open a
 * working connection. It also checks the driver class and the JDBC URL built from those settings.
 * An unknown name gives an info object with null fields.
 */
package com.huawei.commextend.frameutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.commextend.TestHost;
import com.huawei.commextend.dbpool.DBConfiguration;
import com.huawei.commextend.dbpool.DBPool;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.peers.McPeer;

/**
 * The database settings of a logical name, from the MC.
 */
public class DBInfoQueryTest
{
    @BeforeClass
    public static void peers()
    {
        TestHost.start();
        // The MC peer answers the database queries with the settings in mc.properties.
        new McPeer("stubs/peers/mc.properties");
    }
    
    @Test
    public void mcSettingsReachTheDatabase() throws Exception
    {
        // The properties from the MC are loaded into DBConfiguration, and the same one-row lock
        // table count is then checked through the pool.
        DBConfiguration.getInstance().initDBConf(DBInfoQuery.getDBProperties("MCDB"));
        try (Connection conn = DBPool.getInstance().getConnection();
            ResultSet rs = conn.createStatement().executeQuery("select count(*) from MCDB..tbl_NESPLock"))
        {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
        DBInfo info = DBInfoQuery.getDBConfInfo("MCDB");
        assertEquals("com.sybase.jdbc3.jdbc.SybDriver", DBInfoQuery.getDBDriver(info.getDbType()));
        assertEquals("jdbc:sybase:Tds:127.0.0.1:5432/MCDB", DBInfoQuery.getDBConnURL(info));
    }
    
    @Test
    public void unknownNameGivesEmptyInfo()
    {
        // An unknown name returns an info object, not null, with its name, IP and user fields all
        // null.
        DBInfo info = DBInfoQuery.getDBConfInfo("NOSUCHDB");
        assertNull(info.getDbName());
        assertNull(info.getDbIPAdd());
        assertNull(info.getDbUserName());
    }
}
