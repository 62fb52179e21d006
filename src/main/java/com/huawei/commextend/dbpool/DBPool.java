/*
 * Builds one c3p0 pooled data source from the settings held by the DBConfiguration singleton and
 * hands out connections from it. The database type picks the JDBC driver class and URL. Because
 * the constructor reads the configuration once, DBConfiguration.initDBConf has to run before the
 * first getInstance call, and later changes to the configuration do not reach the pool.
 * closeDataSource releases the pooled connections at shutdown.
 */
package com.huawei.commextend.dbpool;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库连接池
 * 
 * 
 */
public final class DBPool {
    /**
     * mcdb database name
     */
    public static final String MCDB_NAME = "MCDB";
    
    /**
     * 容器中缓存的connection最小数目
     */
    private static final int MIN_POOL_SIZE = 1;
    
    /**
     * 容器中缓存的connection最大数目
     */
    private static final int MAX_POOL_SIZE = 20;
    
    /**
     * 缓存的Statement最大数目
     */
    private static final int MAX_STATEMENTS = 50;
    
    /**
     * connection最大空闲时间
     */
    private static final int MAX_IDLE_TIMES = 60;
    
    /**
     * 日志
     */
    private static Logger log = LoggerFactory.getLogger(DBPool.class);
    
    /**
     * 单实例
     */
    private static DBPool instance = null;
    
    /**
     * 容器连接池
     */
    private static ComboPooledDataSource dataSource;
    
    /**
     * Default Constructor
     */
    private DBPool() {
        try {
            // 数据配置类
            DBConfiguration dbConf = DBConfiguration.getInstance();
            // 数据库驱动类
            String jdbcDriverClass = "";
            
            // 数据库URL
            String jdbcUrl = "";
            
            // Type codes come from DBConfiguration. For example, type 2 with host dbhost, port
            // 1521 and service name svc yields jdbc:oracle:thin:@//dbhost:1521/svc.
            switch (dbConf.getDbType()) {
            case DBConfiguration.SYBASE_DB:
                jdbcDriverClass = "com.sybase.jdbc3.jdbc.SybDriver";
                // Sybase and SQL Server URLs always name the fixed database MCDB, while Oracle
                // uses the configured service name.
                jdbcUrl = "jdbc:sybase:Tds:" + dbConf.getDbIPAdd() + ":" + dbConf.getDbPort()
                        + "/" + MCDB_NAME;
                break;
            
            case DBConfiguration.SQLSERVER_DB:
                jdbcDriverClass = "net.sourceforge.jtds.jdbc.Driver";
                jdbcUrl = "jdbc:jtds:sqlserver://" + dbConf.getDbIPAdd() + ":" + dbConf.getDbPort()
                        + "/" + MCDB_NAME;
                break;
            
            case DBConfiguration.ORACLE_DB:
                jdbcDriverClass = "oracle.jdbc.driver.OracleDriver";
                jdbcUrl = "jdbc:oracle:thin:@//" + dbConf.getDbIPAdd() + ":" + dbConf.getDbPort()
                        + "/" + dbConf.getServiceName();
                break;
            
            default:
                // An unknown type is only logged, and construction goes on to build the pool with
                // the values set above.
                log.error("DateBase Type error(Sybase:0,SQLServer:1,Oracle:2),Current Type is "
                        + dbConf.getDbType());
                break;
            }
            
            // 容器连接池
            dataSource = new ComboPooledDataSource();
            dataSource.setUser(dbConf.getUserName());
            dataSource.setPassword(dbConf.getPassword());
            dataSource.setJdbcUrl(jdbcUrl);
            // c3p0's setDriverClass declares PropertyVetoException, which the catch below absorbs
            // along with everything else.
            dataSource.setDriverClass(jdbcDriverClass);
            dataSource.setMinPoolSize(MIN_POOL_SIZE);
            dataSource.setMaxPoolSize(MAX_POOL_SIZE);
            dataSource.setMaxStatements(MAX_STATEMENTS);
            // c3p0 counts maxIdleTime in seconds, so idle connections beyond the minimum of one
            // are dropped after a minute.
            dataSource.setMaxIdleTime(MAX_IDLE_TIMES);
            
            log.info("C3P0 using driver: " + jdbcDriverClass + " at URL: " + jdbcUrl);
        }
        catch (Exception e) {
            // The failure is swallowed, so getInstance still returns an instance; dataSource stays
            // null if the failure came before it was assigned.
            log.error("Create DBPool Fail!", e);
        }
    }
    
    /**
     * Get Instance.
     * 
     * @return DBPool 单实例连接池
     */
    public static synchronized DBPool getInstance() {
        // Synchronization ensures only one pool is built even when threads race on the first call.
        if (null == instance) {
            instance = new DBPool();
        }
        return instance;
    }
    
    /**
     * get Connection.
     * 
     * @return Connection 数据库连接
     */
    public Connection getConnection() {
        try {
            return dataSource.getConnection();
        }
        catch (SQLException e) {
            log.error("Get Connection Fail. ", e);
            // Callers get null instead of an exception and must check for it before use.
            return null;
        }
    }
    
    /**
     * release all the connection.
     */
    public void closeDataSource() {
        // Guards the case where construction failed before the pool was created.
        if (null != dataSource) {
            dataSource.close();
        }
    }
}
