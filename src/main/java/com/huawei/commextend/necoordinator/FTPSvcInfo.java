/*
 * Mutable holder that FTPAgent fills with a transfer server's user, raw password bytes, path,
 * address, location, port and state.
 */
package com.huawei.commextend.necoordinator;

public class FTPSvcInfo{
    /** FTP/SFTP用户名 */
    public String user;
    
    /** FTP/SFTP用户密码 */
    public byte[] password;
    
    /** 路径信息 */
    public String path;
    
    /** 服务的IP地址 */
    public String ipAddress;
    
    /** 服务的位置信息 */
    public int location;
    
    /** 端口号 */
    public int port;
    
    /** 状态 */
    public int state;
}
