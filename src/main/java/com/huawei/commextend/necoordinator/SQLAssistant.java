/*
 * Supplies SQL text and bind values for inserting or deleting rows of tbl_ne2trapserver keyed by
 * NE IP. getSql picks a statement by operation code. getInsertSql and getDelSql use the
 * MCDB-qualified table name when the configured database type equals DBConfiguration.ORACLE_DB.
 * setStmtPara binds the matching values, so callers must pass it the same operation code given to
 * getSql for the placeholders to line up.
 */
package com.huawei.commextend.necoordinator;

import com.huawei.commextend.dbpool.DBConfiguration;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SQLAssistant
{
    
    private static final String INSERT_TRAPSERVE = "INSERT INTO tbl_ne2trapserver VALUES (?, ?)";
    
    private static final String INSERT_TRAPSERVE_ORACLE = "INSERT INTO MCDB.tbl_ne2trapserver VALUES (?, ?)";
    
    private static final String DEL_TRAPSERVE = "delete from tbl_ne2trapserver where neIP = ?";
    
    private static final String DEL_TRAPSERVE_ORACLE = "delete from MCDB.tbl_ne2trapserver where neIP = ?";
    
    public static final int INSERT_OPT = 0;
    
    public static final int DEL_OPT = 1;
    
    //根据操作类型获取操作对应的SQL语句
    public static String getSql(int optype)
    {
        // An unrecognised code yields an empty string, and setStmtPara binds nothing for it.
        if (optype == INSERT_OPT)
        {
            return getInsertSql();
        }
        else if (optype == DEL_OPT)
        {
            return getDelSql();
        }
        else
        {
            return "";
        }
    }
    //根据操作类型设置操作对应的参数 
    public static void setStmtPara(PreparedStatement stmt, NEIP2ServerID optObject, int optype) throws SQLException
    {
        if (optype == INSERT_OPT)
        {
            // The insert names no columns, so it depends on the table storing the IP first and the
            // server ID second.
            stmt.setString(1, optObject.strNEIP);
            stmt.setInt(2, optObject.iServerID);
        }
        else if (optype == DEL_OPT)
        {
            stmt.setString(1, optObject.strNEIP);
        }
    }
    
    public static String getDelSql()
    {
        //2表明现在是oracle
        if (DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
        {
            return SQLAssistant.DEL_TRAPSERVE_ORACLE;
        }
        else
        {
            return SQLAssistant.DEL_TRAPSERVE;
        }
    }
    
    public static String getInsertSql()
    {
        //2表明现在是oracle
        if (DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
        {
            return SQLAssistant.INSERT_TRAPSERVE_ORACLE;
        }
        else
        {
            return SQLAssistant.INSERT_TRAPSERVE;
        }
    }
   
}
