/*
 * Stores and reloads DevCompatibleInfo records in the tbl_devcompatibleinfo table of the MCDB
 * database through pooled connections. addList inserts a whole list as one JDBC batch in a single
 * transaction. getList runs one lookup per record by hwSysOid and copies the matching row's other
 * columns into that same object. Both return true on success and false after logging any
 * exception, and both close the statement and connection in finally.
 */
package com.huawei.commextend.frameutil;

import com.huawei.commextend.dbpool.DBConfiguration;
import com.huawei.commextend.dbpool.DBPool;
import com.huawei.commextend.necoordinator.FTPAgent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设备兼容信息的数据库读写工具类
 */

public class DevCompatibleInfoUtil
{
    private static final Logger log = LoggerFactory.getLogger(FTPAgent.class);

    private DevCompatibleInfoUtil()
    {

    }
    
    public static boolean addList(List<DevCompatibleInfo> devList)
    {
        boolean result = false;
        Connection conn = null;
        PreparedStatement ps = null;
        // The connection is taken before the try. If the pool returns null, setAutoCommit throws
        // NullPointerException, the catch skips the rollback because conn is null, and false is
        // returned.
        conn = DBPool.getInstance().getConnection();
        String tableName = DBConfiguration.getInstance().tableName("MCDB",
                "tbl_devcompatibleinfo");
        String sql = "insert into " + tableName 
            + "(hwSysOid,hwVersion,hwCompatibleSysOid,hwCompatibleVersion,hwCompatibleVRCB,hwProductName) values (?,?,?,?,?,?)";
        try
        {
            // With autocommit off, all rows are committed together by the commit below, or rolled
            // back on a failure. Autocommit is turned back on before the connection is closed.
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(sql);
            for (int i = 0; i < devList.size(); i++)
            {
                DevCompatibleInfo info = devList.get(i);
                // Parameter positions follow the column list in the SQL, so the setters and that
                // list must change together.
                ps.setString(1,info.getHwSysOid());
                ps.setString(2,info.getHwVersion());
                ps.setString(3,info.getHwCompatibleSysOid());
                ps.setString(4,info.getHwCompatibleVersion());              
                ps.setString(5,info.getHwCompatibleVRCB());
                ps.setString(6,info.getHwProductName());
                ps.addBatch();
            }
            ps.executeBatch();
            conn.commit();
            conn.setAutoCommit(true);

            result = true;
        }
        catch (Exception e)
        {
            result = false;
            log.error("add DevCompatibleInfo List fail", e);
            try
            {
                if (null != conn)
                {
                    // Rolling back undoes any batch rows already written, so after a failure none
                    // of the list stays stored.
                    conn.rollback();
                    conn.setAutoCommit(true);
                }
            }
            catch (SQLException sqle)
            {
                log.error("rollback DevCompatibleInfo List fail", sqle);
            }
        }
        finally
        {
            try
            {               
                if (null != ps)
                    ps.close();
                if (null != conn)
                    conn.close();
            }
            catch (SQLException sqle)
            {
                log.error("add DevCompatibleInfo List SQLException", sqle);
            }
        }
        return result;
    }
     
    /**
     * Fills the given objects in place. The boolean only reports whether every lookup ran without
     * an exception, not whether any rows were found.
     */
    public static boolean getList(List<DevCompatibleInfo> devList)
    {
        boolean result = false;
        Connection conn = null;
        PreparedStatement ps = null;
        conn = DBPool.getInstance().getConnection();
        String tableName = DBConfiguration.getInstance().tableName("MCDB",
                "tbl_devcompatibleinfo");
        String sql = "select * from " + tableName + " where hwSysOid = ?";
        
        try
        {
            // One prepared statement is reused and the OID is rebound for each record; the inner
            // finally closes each ResultSet before the next query.
            ps = conn.prepareStatement(sql);
            for (int i = 0; i < devList.size(); i++)
            {
                DevCompatibleInfo info = devList.get(i);
                ps.setString(1, info.getHwSysOid());
                ResultSet rs = null;
                try
                {
                    rs = ps.executeQuery();
                    // A record with no matching row keeps its old field values; if several rows
                    // share the OID, the last one read wins.
                    while (rs.next())
                    {
                        // Columns are read by position from select *, so the table must have
                        // hwSysOid as its first column and the other five in insert order.
                        info.setHwVersion(rs.getString(2));
                        info.setHwCompatibleSysOid(rs.getString(3));
                        info.setHwCompatibleVersion(rs.getString(4));
                        info.setHwCompatibleVRCB(rs.getString(5));
                        info.setHwProductName(rs.getString(6));
                    }
                }
                finally
                {
                    if (rs != null)
                    {
                        rs.close();                       
                    }
                }
            }
            result = true;
        }
        catch (Exception e)
        {
            // An exception part-way through leaves the earlier records already filled.
            result = false;
            log.error("get DevCompatibleInfo List fail", e);
        }
        finally
        {
            try
            {
                if (null != ps)
                    ps.close();
                if (null != conn)
                    conn.close();
            }
            catch (SQLException sqle)
            {
                log.error("get DevCompatibleInfo List SQLException", sqle);
            }
        }
        return result;
    }
}
