/*
 * Looks up the connection settings of a logical database by sending a request to the management
 * process. It turns the reply into a DBInfo, a Properties set, a JDBC driver class name or a JDBC
 * URL. getDBConfInfo calls getDBinfoFromMC, which returns the reply as a name-to-value map, and
 * copies the serverName, serverPort, serviceName, type, user and password entries onto DBInfo.
 * convertDBType turns the type text into one of the three numeric codes. getDBDriver and
 * getDBConnURL pick the driver and URL by that code, with an HSQLDB fallback for any other value.
 */
package com.huawei.commextend.frameutil;

import com.huawei.communicate.asn1.AsnNameList;
import com.huawei.communicate.asn1.AsnNameValue;
import com.huawei.communicate.core.Configuration;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <br>
 * 功能简述 查询数据库参数类<br>   
 */

public class DBInfoQuery
{
    /**
     * Keys of the name/value pairs in the management process reply, read in getDBConfInfo.
     */
    private static final String DB_PASSWORD = "password";
    
    private static final String DB_USER = "user";
    
    private static final String TYPE = "type";
    
    private static final String SERVER_NAME = "serverName";
    
    private static final String SERVER_PORT = "serverPort";
    
    private static final String SERVICE_NAME = "serviceName";
    
    //网管框架的域接点号
    private static final char FRAME_PROCID_MC = 3001;
    
    //获取数据库信息的命令号
    private static final int FRAMECMDCODE_GET_NMS_DBINFO = 4193200;
    
    /**数据库为sybase*/
    public static final int SYBASE_DB = 0;
    /**数据库为sqlserver*/
    public static final int SQLSERVER_DB = 1;
    /**数据库为oracle*/
    public static final int ORACLE_DB = 2;
    
    private static final Logger log = LoggerFactory.getLogger(DBInfoQuery.class);
    private DBInfoQuery()
    {
    }
    /**
     * Returns null when sending fails or when the first reply element carries a non-zero result
     * code. Otherwise it returns a map, which is empty if the reply holds only the result element.
     */
    private static Map<String, String> getDBinfoFromMC(String dbName)
    {
        MSGHead msgHead = MSGHeadBuilder.createMSGHead(FRAMECMDCODE_GET_NMS_DBINFO);
        msgHead.receiverProcID = FRAME_PROCID_MC;
        msgHead.receiverProcHandle = 0;
        msgHead.receiverModule = 0;
        AsnNameValue req = new AsnNameValue();
        // The request carries the logical name as both name and value, encoded by getBytes() with
        // the platform default charset.
        req.name = dbName.getBytes();
        req.value = dbName.getBytes();
        AsnNameList rsp = new AsnNameList();
        IProxyService proxyService = MsgProxy.getProxyService(Configuration.getInstance().getDefaultProcessInfo());
        // rsp is read right after this call, so it must already be filled when sendMessage returns
        // 0; the 60 is passed to the proxy service unchanged.
        int retcode = proxyService.sendMessage(msgHead, req, rsp, 60);
        
        if (retcode != 0)
        {
            log.error("getDBinfoFromMC send message fail, msg code is " + retcode);
            return null;
        }
        
        // Element 0 holds the result code as decimal text. Text that is not a number makes
        // parseInt throw NumberFormatException, which is not caught here.
        AsnNameValue result = (AsnNameValue)rsp.get(0);
        int resultCode = Integer.parseInt(new String(result.value));
        if (resultCode != 0)
        {
            log.error("getDBinfoFromMC mc query fail, resultCode is =" + resultCode);
            return null;
        }

        Map<String,String> dbMap = new HashMap<String,String>();
        // The loop starts at 1 to skip the result element; a name that appears twice keeps the
        // later value.
        for(int i=1; i<rsp.size(); i++)
        {
            AsnNameValue dbItem = (AsnNameValue)rsp.get(i);
            dbMap.put(new String(dbItem.name), new String(dbItem.value));
        }
        return dbMap;
    }
    
    /**
     * 数据库参数转换为Properties 格式
     * @param dbName [必选]数据库的逻辑名称 (MCDB /UPMDB/ CMCDB /EMCDB/UALARMDB/EALARMDB)
     * @return  Properties格式的数据库参数
     */
    public static Properties getDBProperties(String dbName)
    {
        // Properties is a Hashtable, so put throws NullPointerException on a null value and the
        // catch below ends the copy early. When the lookup fails, getDBConfInfo returns an empty
        // DBInfo: "DatabaseType" is stored as "0", the null IP then throws, and the result holds
        // only that one entry.
        Properties dbProperties = new Properties();
        try
        {
            DBInfo dbInfo = getDBConfInfo(dbName);
            dbProperties.put("DatabaseType", "" + dbInfo.getDbType());
            dbProperties.put("DatabaseIP", dbInfo.getDbIPAdd());
            dbProperties.put("DatabasePort", dbInfo.getDbPort());
            dbProperties.put("UserName", dbInfo.getDbUserName());
            dbProperties.put("Password", dbInfo.getDbPasswd());
            dbProperties.put("ServiceName",dbInfo.getDbServiceName());
        }
        catch (Exception e)
        {
            log.error("getDBProperties error. ", e);
        }
        
        return dbProperties;
    }

    /**
     * 从MC获得数据库的配置信息
     * @param dbName [必选]数据库的逻辑名称 (MCDB /UPMDB/ CMCDB /EMCDB/UALARMDB/EALARMDB)
     * @return 数据库配置信息
     */
    public static DBInfo getDBConfInfo(String dbName)
    {
        // On failure this default object is returned rather than null: dbType is 0, which equals
        // SYBASE_DB, and all strings are null, so only the null fields mark the failure.
        DBInfo dbInfo = new DBInfo();
        
        Map<String, String> dbInfoMap = getDBinfoFromMC(dbName);
        if (null == dbInfoMap || dbInfoMap.isEmpty())
        {
            log.error("getDBConfInfo is null, dbName is " + dbName);
            return dbInfo;
        }
        dbInfo.setDbIPAdd(dbInfoMap.get(SERVER_NAME));
        dbInfo.setDbPort(dbInfoMap.get(SERVER_PORT));
        dbInfo.setDbServiceName(dbInfoMap.get(SERVICE_NAME));
        // convertDBType dereferences its argument, so a reply without a "type" entry throws
        // NullPointerException here.
        dbInfo.setDbType(convertDBType(dbInfoMap.get(TYPE)));
        // dbName is taken from the argument, not from the reply.
        dbInfo.setDbName(dbName);
   
        dbInfo.setDbUserName(dbInfoMap.get(DB_USER));
        dbInfo.setDbPasswd(dbInfoMap.get(DB_PASSWORD));
        
        return dbInfo;
    
    }
    
    private static int convertDBType(String typeStr)
    {

        // Matching looks only at the lower-cased prefix. "SQLServer2008" gives SQLSERVER_DB,
        // "Sybase" gives SYBASE_DB, and any other text, including "oracle" or an unknown name,
        // gives ORACLE_DB.
        String  dbTypeStr=typeStr.toLowerCase(Locale.getDefault());
        if (dbTypeStr.startsWith("sqlserver"))
            return SQLSERVER_DB;
        
        if (dbTypeStr.startsWith("sybase"))
            return SYBASE_DB;

        return ORACLE_DB;
    }
    
    /**
     * 根据数据库类型获取数据库驱动名
     * @param dbType 数据库类型
     * @return 数据库驱动名
     */
    public static String getDBDriver(int dbType)
    {
        String dbDriver = null;
        
        // Any value other than the three codes falls through to the HSQLDB driver.
        switch (dbType)
        {
        case SYBASE_DB:
            dbDriver = "com.sybase.jdbc3.jdbc.SybDriver";
            break;
        
        case SQLSERVER_DB:
            dbDriver = "net.sourceforge.jtds.jdbc.Driver";
            break;
        
        case ORACLE_DB:
            dbDriver = "oracle.jdbc.driver.OracleDriver";
            break;
        
        default:
            dbDriver = "org.hsqldb.jdbcDriver";
        }
        
        return dbDriver;
    }
    
    /**
     * 根据数据库类型获取数据库连接URL
     * @param dbInfo 数据库配置信息
     * @return 数据库连接URL
     */
    public static String getDBConnURL(DBInfo dbInfo)
    {
        String dbUrl = null;
        
        // For dbType 2 with IP a, port p and service name s, the result is
        // jdbc:oracle:thin:@//a:p/s. Sybase and SQL Server put dbName after the slash instead. Any
        // other code gives the fixed URL jdbc:hsqldb:. with no host or port.
        switch (dbInfo.getDbType())
        {
            case SYBASE_DB:
                dbUrl = "jdbc:sybase:Tds:" + dbInfo.getDbIPAdd() + ":"
                    + dbInfo.getDbPort() + "/" + dbInfo.getDbName();
                break;
            
            case SQLSERVER_DB:
                dbUrl = "jdbc:jtds:sqlserver://" + dbInfo.getDbIPAdd() + ":"
                    + dbInfo.getDbPort() + "/" + dbInfo.getDbName();
                break;
            
            case ORACLE_DB:
                dbUrl =
                "jdbc:oracle:thin:@//" + dbInfo.getDbIPAdd() + ":" + dbInfo.getDbPort()
                        + "/" + dbInfo.getDbServiceName();
                break;
            
            default:
                dbUrl = "jdbc:hsqldb:.";
        }
        
        return dbUrl;
    }
    
    
}
