/*
 * Reads user configuration items for one subsystem from the tbl_usercfg_param table of the MCDB
 * database and returns them as a name-to-value map. getUserCfgInfoList first calls
 * composeCfgInfoSql, which builds a parameterised IN query and fills a bind-parameter list in
 * placeholder order. It then hands both to getCfgInfoSqlResult, which runs the query on a pooled
 * connection. getUserCfgInfo wraps one item name in a list and picks that name's value from the
 * map. Each layer returns null on bad input or a database error, and its caller passes that null
 * on.
 */
package com.huawei.commextend.frameutil;

import com.huawei.commextend.dbpool.DBConfiguration;
import com.huawei.commextend.dbpool.DBPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <br>
 * 功能简述: 数据库操作工具类 <br>
 * 
 */
public final class CommonDBInfoUtil
{
    
    // 用户配置项表
    private static final String USERCFG_PARAM_TBL = "tbl_usercfg_param";
    
    /**
     * Shared by every call; it resolves the physical name of the configuration table for the MCDB
     * database.
     */
    private static DBConfiguration dbConfiguration = DBConfiguration.getInstance();

    private static Logger logger = LoggerFactory.getLogger(CommonDBInfoUtil.class);
    
    /**
     * These column names are used both in the SELECT list and as keys when each result row is
     * read, so the query and the reader stay in step.
     */
    private static final String STR_ITEM_NAME = "strItemName";
    
    private static final String STR_ITEM_VALUE = "strItemValue";
    
    /**
     * 私有构造方法（禁止创建对象）
     */
    private CommonDBInfoUtil()
    {
        
    }
    
    /**<br/>
     * 根据项名获取用户配置参数项内容<br/>
     * @param subSystemName  子系统描述
     * @param itemName        查询的项名
     * @return  根据项名获取的项内容
     */
    public static String getUserCfgInfo(String subSystemName, String itemName)
    {
        // The result is null when the lookup fails, when itemName is null or empty
        // (composeCfgInfoSql rejects it), or when no row matches, because the map then has no such
        // key.
        ArrayList<String> itemList = new ArrayList<String>();
        itemList.add(itemName);
        Map<String, String> itemNameAndValueMap = getUserCfgInfoList(subSystemName, itemList);
        if(itemNameAndValueMap == null)
        {
            return null;
        }
        
        return itemNameAndValueMap.get(itemName);
    }
    
    /**<br/>
     *  根据项名获取用户配置参数项内容<br/>
     * @param subSystemName    子系统描述        
     * @param itemNameList     查询项名列表
     * @return   项名与项值的映射
     */
    public static Map<String, String> getUserCfgInfoList(String subSystemName,
                                                         List<String> itemNameList)
    {
        // composeCfgInfoSql fills this with the subsystem name first and then each usable item
        // name, which matches the order of the ? placeholders.
        List<String> sqlParams = new ArrayList<String>();
        String cfgInfoSql = composeCfgInfoSql(subSystemName, itemNameList, sqlParams);
        
        if(cfgInfoSql == null)
        {
            return null;
        }
        
        return getCfgInfoSqlResult(cfgInfoSql, sqlParams);
    }
    
    /**<br/>
     * 构造配置项SQL语句<br/>
     * 
     * @param subSystemName
     * @param itemNameList
     * @param sqlParams 按占位符顺序填入的绑定参数
     * @return
     */
    private static String composeCfgInfoSql(String subSystemName, List<String> itemNameList,
                                            List<String> sqlParams)
    {
        String selectPrefix = null;
        StringBuilder sqlBuilder = null;
        // Both checks run before anything is added to sqlParams, so a null return here leaves the
        // list empty.
        if(null == subSystemName || subSystemName.isEmpty())
        {
            logger.error("CommonDBInfoUtil.composeCfgInfoSql: param=subSystemName is null or empty,return null. ");
            return null;
        }
        
        if(null == itemNameList || itemNameList.isEmpty())
        {
            logger.error("CommonDBInfoUtil.composeCfgInfoSql: param=itemNameList is null or empty,return null. ");
            return null;
        }
        sqlBuilder = new StringBuilder();
        // build select
        
        selectPrefix =
            new StringBuilder()
                .append(" select ")
                .append(STR_ITEM_NAME)
                .append(",")
                .append(STR_ITEM_VALUE)
                .append("   from ")
                .append(dbConfiguration.tableName("MCDB", USERCFG_PARAM_TBL))
                .append("  where strSubSystemName =")
                .append("?")
                .append("        and ")
                .append(STR_ITEM_NAME)
                .append(" in(")
                .toString();
        // This value is bound to the first placeholder, the one after strSubSystemName, so it must
        // be added before any item name.
        sqlParams.add(subSystemName);
        
        // build where
        
        for(String itemName : itemNameList)
        {
            // Null and empty names are skipped; duplicates are kept and each gets its own
            // placeholder. For ["a", "", "b"] the builder holds "?,?," and sqlParams becomes
            // [subsystem, a, b].
            if(null != itemName && !itemName.isEmpty())
            {
                sqlBuilder.append("?,");
                sqlParams.add(itemName);
            }
        }
        // The builder is empty only when every name was skipped. sqlParams still holds the
        // subsystem name then, but the caller drops it along with the null result.
        if(sqlBuilder.length() == 0)
        {
            logger.error("CommonDBInfoUtil.composeCfgInfoSql:all item in itemNameList is null or empty,return empty list ");
            return null;
        }
        else
        {
            // sql--Append的字符序列的长度不为0
            sqlBuilder.deleteCharAt(sqlBuilder.lastIndexOf(","));
            // Once the trailing comma is removed, the prefix goes in front and the list is closed,
            // so "?,?," becomes "... strItemName in(?,?)".
            sqlBuilder.insert(0, selectPrefix).append(")");
        }
        return sqlBuilder.toString();
        
    }
    
    /**<br/>
     * 进行sql处理<br/>
     * 
     * @param cfgInfoSql
     * @param sqlParams
     * @return
     */
    private static Map<String, String> getCfgInfoSqlResult(String cfgInfoSql, List<String> sqlParams)
    {
        // The map stays empty when no row matches, so callers can tell an empty result (empty map)
        // from a failure (null).
        Map<String, String> itemNameAndValueMap = new HashMap<String, String>();
        
        // 初始化数据库连接句柄
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            // 连接是否为空
            conn = DBPool.getInstance().getConnection();
            // A null connection from the pool counts as a failure; the finally block still runs
            // but finds nothing to close.
            if(null == conn)
            {
                logger.error("CommonDBInfoUtil.getCfgInfoSqlResult: get database connection error. ");
                return null;
            }
            
            ps = conn.prepareStatement(cfgInfoSql);
            // JDBC parameters are 1-based, so element i of sqlParams is bound to placeholder i +
            // 1.
            for(int i = 0; i < sqlParams.size(); i++)
            {
                ps.setString(i + 1, sqlParams.get(i));
            }
            rs = ps.executeQuery();
            while(rs.next())
            {
                // If the table holds more than one row for the same item name, the value read last
                // replaces the earlier ones.
                itemNameAndValueMap.put(rs.getString(STR_ITEM_NAME), rs.getString(STR_ITEM_VALUE));
            }
        }
        catch(SQLException e)
        {
            logger.error("CommonDBInfoUtil.getCfgInfoSqlResult: get info from database error: ",
                         e);
            return null;
        }
        finally
        {
            // Resources close in reverse order of opening, each in its own try, so a failed close
            // of the result set or statement is logged and the connection is still closed.
            if(null != rs)
            {
                try
                {
                    rs.close();
                }
                catch(SQLException e)
                {
                    logger.error("CommonDBInfoUtil.getCfgInfoSqlResult: close DBconnection ResultSet error:",
                                 e);
                }
            }
            
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch(SQLException e)
                {
                    logger.error("CommonDBInfoUtil.getCfgInfoSqlResult: close DBconnection Statement error:",
                                 e);
                }
            }
            
            if(null != conn)
            {
                try
                {
                    conn.close();
                }
                catch(SQLException e)
                {
                    logger.error("CommonDBInfoUtil.getCfgInfoSqlResult: close database connection error:",
                                 e);
                }
            }
        }
        return itemNameAndValueMap;
    }
    
}
