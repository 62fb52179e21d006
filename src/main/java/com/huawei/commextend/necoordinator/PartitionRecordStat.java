package com.huawei.commextend.necoordinator;

/**
 * 与事务引用分区对应的数据对象，用于存储与事务引用分区对应的记录及状态等信息
 * 
 */
public class PartitionRecordStat{
    /** 表示流程主机ProcType */
    private int procType = -1;

    /** 表示流程主机procHandle */
    private int procHandle = -1;

    /** 表示分区规则类型 */
    private int ruleType = 0;

    /** 表示记录对应的IP字符串 */
    private String strIP = "";

    /** 表示记录对应的网元devID */
    private int devID = -1;

    /** 表示对应记录被引用的状态 */
    private int valueStat = 1;

    /**
     * 获取引用该分区所在流程主机标定
     * 
     * @return procType 流程主机标定
     */
    public int getProcType(){
        // The defaults are -1 for procType, procHandle and devID, 0 for ruleType, an empty string
        // for strIP and 1 for valueStat. The setters store any value without checks.
        return procType;
    }

    /**
     * 设置引用该分区所在流程主机标定
     * 
     * @param procType 流程主机标定
     */
    public void setProcType(int procType){
        this.procType = procType;
    }

    /**
     * 获取引用该分区所在执行主机标定
     * 
     * @return procHandle 执行主机标定
     */
    public int getProcHandle(){
        return procHandle;
    }

    /**
     * 设置引用该分区所在执行主机标定
     * 
     * @param procHandle 执行主机标定
     */
    public void setProcHandle(int procHandle){
        this.procHandle = procHandle;
    }

    /**
     * 获得分区规则类型
     * 
     * @return ruleType 分区规则类型
     */
    public int getRuleType(){
        return ruleType;
    }

    /**
     * 设置分区规则类型
     * 
     * @param ruleType 分区规则类型
     */
    public void setRuleType(int ruleType){
        this.ruleType = ruleType;
    }

    /**
     * 获得记录对应的IP字符串
     * 
     * @return strIP 记录对应的IP字符串
     */
    public String getStrIP(){
        return strIP;
    }

    /**
     * 设置记录对应的IP字符串
     * 
     * @param strIP 记录对应的IP字符串
     */
    public void setStrIP(String strIP){
        // The setter accepts null, so strIP can stop being non-null after the empty-string
        // default.
        this.strIP = strIP;
    }

    /**
     * 获得某条记录的devid
     * 
     * @return devID devID网元标识
     */
    public int getDevID(){
        return devID;
    }

    /**
     * 设置某条记录的devid
     * 
     * @param devID 某条记录的devid
     */
    public void setDevID(int devID){
        this.devID = devID;
    }

    /**
     * 获取对应记录被引用的标识位
     * 
     * @return valueStat 获得相应的标识
     */
    public int getValueStat(){
        return valueStat;
    }

    /**
     * 设置缓存标识值
     * 
     * @param valueStat 对应标识值
     */
    public void setValueStat(int valueStat){
        this.valueStat = valueStat;
    }
}
