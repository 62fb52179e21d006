/*
 * Plain holder for the connection settings of one database. DBInfoQuery.getDBConfInfo fills it
 * from the management process reply, and getDBConnURL and getDBProperties read it. Fields start as
 * 0 and null and change only through the setters.
 */
package com.huawei.commextend.frameutil;

public class DBInfo
{
    /**
     * Holds one of DBInfoQuery's SYBASE_DB, SQLSERVER_DB or ORACLE_DB codes; when never set it
     * stays 0, the same value as SYBASE_DB.
     */
    private int dbType;
    
    private String dbIPAdd;
    
    private String dbPort;
    
    private String dbUserName;
    
    private String dbPasswd;
    
    private String dbName;
    
    /**
     * The Oracle connection URL uses this instead of dbName; the Sybase and SQL Server URLs use
     * dbName.
     */
    private String dbServiceName;
    
    public int getDbType()
    {
        return dbType;
    }
    
    public String getDbIPAdd()
    {
        return dbIPAdd;
    }
    
    public String getDbPort()
    {
        return dbPort;
    }
    
    public String getDbUserName()
    {
        return dbUserName;
    }
    
    public String getDbPasswd()
    {
        return dbPasswd;
    }
    
    public String getDbName()
    {
        return dbName;
    }
    
    public void setDbType(int dbType)
    {
        this.dbType = dbType;
    }
    
    public void setDbIPAdd(String dbIPAdd)
    {
        this.dbIPAdd = dbIPAdd;
    }
    
    public void setDbPort(String dbPort)
    {
        this.dbPort = dbPort;
    }
    
    public void setDbUserName(String dbUserName)
    {
        this.dbUserName = dbUserName;
    }
    
    public void setDbPasswd(String dbPasswd)
    {
        this.dbPasswd = dbPasswd;
    }
    
    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }
    
    /**
     * Writes all seven fields after fixed labels; StringBuilder prints a null field as "null".
     */
    public String toString()
    {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("The SSDatabaseType = ").append(dbType);
        strBuilder.append(",SSDatabaseIP is:").append(dbIPAdd);
        strBuilder.append(",SSDatabasePort is:").append(dbPort);
        strBuilder.append(",SSUserName is:").append(dbUserName);
        strBuilder.append(",SSPasswd is:").append(dbPasswd);
        strBuilder.append(",DBName is:").append(dbName);
        strBuilder.append(",DBServiceName is:").append(dbServiceName);
        return strBuilder.toString();
    }

    public String getDbServiceName()
    {
        return dbServiceName;
    }

    public void setDbServiceName(String dbServiceName)
    {
        this.dbServiceName = dbServiceName;
    }

}
