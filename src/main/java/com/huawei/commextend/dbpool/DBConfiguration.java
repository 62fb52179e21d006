package com.huawei.commextend.dbpool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库配置类
 * 
 */
public final class DBConfiguration {
    
    /**
     * 单实例
     */
    private static DBConfiguration instance = null;
    
    /**
     * 日志
     */
    private static Logger logger = LoggerFactory.getLogger(DBConfiguration.class);
    
    /**
     * 数据库类型
     */
    public static final String DB_TYPE = "DatabaseType";
    
    /**
     * 数据库IP
     */
    public static final String DB_IP = "DatabaseIP";
    
    /**
     * 数据库端口
     */
    public static final String DB_PORT = "DatabasePort";
    
    /**
     * 用户名
     */
    public static final String USER_NAME = "UserName";
    
    /**
     * 口令
     */
    public static final String PASSWORD = "Password";
    
    /**
     * Oracle数据库服务名
     */
    public static final String SERVICE_NAME = "ServiceName";
    
    /**
     * 数据库类型：Sybase(0)
     */
    public static final int SYBASE_DB = 0;
    
    /**
     * 数据库类型：SQLserver(1)
     */
    public static final int SQLSERVER_DB = 1;
    
    /**
     * 数据库类型：Oracle(2)
     */
    public static final int ORACLE_DB = 2;
    
    /**
     * 数据库IP
     */
    private String dbIPAdd;
    
    /**
     * 数据库类型
     */
    private int dbType;
    
    /**
     * 用户名
     */
    private String userName;
    
    /**
     * 口令
     */
    private String password;
    
    /**
     * 数据库端口
     */
    private int dbPort;
    
    /**
     * Oracle数据库服务名
     */
    private String serviceName;
    
    /**
     * Default Constructor
     */
    private DBConfiguration() {
    
    }
    
    /**
     * Get Instance.
     * 
     * @return DBConfiguration
     */
    public static synchronized DBConfiguration getInstance() {
        // Lazily creates the single instance. The method is synchronized, so concurrent first
        // calls still share one object.
        if (null == instance) {
            instance = new DBConfiguration();
        }
        return instance;
    }
    
    /**
     * Initialize the database configuration.
     * 
     * @param configFilename
     *            The database configuration file.
     */
    public void initDBConf(String configFilename) {
        // The path is resolved with File semantics, so a relative name is taken against the
        // working directory. It is then loaded through the URL overload.
        initDBConf(getURL(configFilename));
    }
    
    /**
     * Initialize the database configuration.
     * 
     * @param configURL
     *            The configuration URL.
     */
    public void initDBConf(URL configURL) {
        Properties properties = load(configURL);
        
        initDBConf(properties);
    }
    
    /**
     * Initialize the database configuration.
     * 
     * @param properties
     *            The properties object.
     */
    public void initDBConf(Properties properties) {
        // DatabaseType and DatabasePort must be present and decimal. A missing key gives null, and
        // parseInt then throws NumberFormatException. If the type fails, no field changes. If the
        // port fails, type, IP, user and password are already overwritten.
        dbType = Integer.parseInt(properties.getProperty(DB_TYPE));
        dbIPAdd = properties.getProperty(DB_IP);
        userName = properties.getProperty(USER_NAME);
        password = properties.getProperty(PASSWORD);
        dbPort = Integer.parseInt(properties.getProperty(DB_PORT));
        // ServiceName is only used for the Oracle URL. Any absent key leaves its field null.
        serviceName = properties.getProperty(SERVICE_NAME);
    }
    
    /**
     * get the specified ConfigFile URL.
     * 
     * @param configFilename
     *            The configFile path.
     * @return The configFile URL.
     */
    private URL getURL(String configFilename) {
        File file = new File(configFilename);
        try {
            return file.toURI().toURL();
        }
        catch (MalformedURLException ex) {
            logger.error("config failed, configFilename = " + configFilename, ex);
            throw new IllegalArgumentException(ex);
        }
    }
    
    /**
     * load the configFile.
     * 
     * @param configURL
     *            The configFile URL.
     * @return Properties
     */
    private Properties load(URL configURL) {
        // A null URL is rejected before any stream is opened.
        if (null == configURL) {
            throw new IllegalArgumentException();
        }
        
        InputStream in = null;
        Properties properties = new Properties();
        
        try {
            in = configURL.openStream();
            // Properties.load(InputStream) reads the file as ISO 8859-1.
            properties.load(in);
        }
        catch (IOException ex) {
            logger.error("config failed, configURL = " + configURL, ex);
            throw new IllegalArgumentException(ex);
        }
        finally {
            // The stream is closed whether or not loading succeeded. A close failure is only
            // logged and does not discard the loaded properties.
            if (null != in) {
                try {
                    in.close();
                }
                catch (IOException ex) {
                    logger.error("close stream failed", ex);
                }
            }
        }
        
        return properties;
    }
    
    /**
     * @return The database IP.
     */
    public String getDbIPAdd() {
        return dbIPAdd;
    }
    
    /**
     * @return The database type.
     */
    public int getDbType() {
        // Before initDBConf runs this is 0, which equals SYBASE_DB.
        return dbType;
    }
    
    /**
     * @return The user name.
     */
    public String getUserName() {
        return userName;
    }
    
    /**
     * @return The password.
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * @return The database port.
     */
    public int getDbPort() {
        return dbPort;
    }
    
    /**
     * @return Oracle database service name.
     */
    public String getServiceName() {
        return serviceName;
    }
    
    /**
     * @param dbName
     *            database name
     * @param tableName
     *            database table name
     * @return Tablename
     */
    public String tableName(String dbName, String tableName) {
        // With dbName "MCDB" and tableName "T", Oracle gives "MCDB.T". Every other type gives
        // "MCDB..T", the database..table form with the owner omitted.
        StringBuffer buffer = new StringBuffer();
        buffer.append(dbName);
        if (ORACLE_DB == dbType) {
            buffer.append('.');
        }
        else {
            buffer.append("..");
        }
        buffer.append(tableName);
        return buffer.toString();
    }
}
