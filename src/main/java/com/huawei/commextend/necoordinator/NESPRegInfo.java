/*
 * Records one stored-procedure registration: the owning process ID and handle, plus database,
 * procedure and service names, as public fields. Equality and hash cover all five fields.
 */
package com.huawei.commextend.necoordinator;

import java.util.Objects;

/**
 * 与存储过程注册相关的内部类
 * 
 */
public class NESPRegInfo{
    /** 服务主进程的ProcID */
    public int procID;

    /** 注册存储过程的服务主进程ProcHandle */
    public int procHandle;

    /** 数据库名称 */
    public String dbName;

    /** 存储过程名称 */
    public String spName;

    /** 服务名称 */
    public String serverName;

    /**
     * 构造函数
     * 
     */

    public NESPRegInfo(){
    }

    /**
     * 构造函数
     * 
     * @param procID - 服务主进程的ProcID
     * @param procHandle - 服务主进程的ProcHandle
     * @param dbName - 数据库名称
     * @param spName - 存储过程名称
     * @param serverName - 服务名称
     */
    public NESPRegInfo(int procID, int procHandle, String dbName,
            String spName, String serverName){
        this.procID = procID;
        this.procHandle = procHandle;
        this.dbName = dbName;
        this.spName = spName;
        this.serverName = serverName;
    }

    /**
     * 获取hashcode值
     * 
     * @return 一个整数型hashcode值
     */
    public int hashCode(){
        // Folds dbName, procHandle, procID, serverName and spName in that order with multiplier
        // 31, using 0 for a null string, so equal objects always produce the same value.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dbName == null) ? 0 : dbName.hashCode());
        result = prime * result + procHandle;
        result = prime * result + procID;
        result = prime * result
                + ((serverName == null) ? 0 : serverName.hashCode());
        result = prime * result + ((spName == null) ? 0 : spName.hashCode());
        return result;
    }

    /**
     * 判断此存储过程注册信息是否与obj存储过程信息是否相等
     * 
     * @param obj - 待比较的数据对象
     * @return 如果相等则返回true，否则返回false
     */
    public boolean equals(Object obj){
        if(this == obj){
            return true;
        }
        // Uses instanceof, so, unlike NESP's exact class check, a subclass instance can equal an
        // NESPRegInfo.
        if(!(obj instanceof NESPRegInfo)){
            return false;
        }
        NESPRegInfo other = (NESPRegInfo) obj;
        // A null name on this side equals only a null name on the other; Objects.equals below
        // applies the same rule in both directions.
        if(null == this.dbName && null != other.dbName){
            return false;
        }
        if(null == this.serverName && null != other.serverName){
            return false;
        }
        if(null == this.spName && null != other.spName){
            return false;
        }
        // All three names and both process numbers must match; two registrations differing only in
        // procHandle are unequal.
        return Objects.equals(this.dbName, other.dbName)
                && Objects.equals(this.serverName, other.serverName)
                && Objects.equals(this.spName, other.spName)
                && this.procID == other.procID
                && this.procHandle == other.procHandle;
    }
}
