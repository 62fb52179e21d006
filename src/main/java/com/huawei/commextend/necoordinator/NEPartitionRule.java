package com.huawei.commextend.necoordinator;

/**
 * 用于表示事务引用的网管分区与分区引用数的相关信息。
 * 
 */
public class NEPartitionRule{

    /** 指定引用的进程类型。*/
    private int procType;

    /** 指定引用的进程句柄。*/
    private int procHandle;

    /** 指定分区的类别。*/
    private int rule;

    /** 指定分区的开始值。*/
    private int beginValue;

    /** 指定分区的结束值。*/
    private int endValue;

    /**
     * 获取引用该分区所在标定的进程类型
     * 
     * @return procType
     */
    public int getProcType(){
        // All five fields are plain ints defaulting to zero. The setters store values without
        // checks, so nothing here ensures beginValue is at most endValue or ties the rule to the
        // range.
        return procType;
    }

    /**
     * 设置引用该分区所在标定的进程类型
     * 
     * @param procType procType
     */
    public void setProcType(int procType){
        this.procType = procType;
    }

    /**
     * 获取引用该分区所在标定的进程句柄
     * 
     * @return procHandle procHandle
     */
    public int getProcHandle(){
        return procHandle;
    }

    /**
     * 设置引用该分区所在标定的进程句柄
     * 
     * @param procHandle procHandle
     */
    public void setProcHandle(int procHandle){
        this.procHandle = procHandle;
    }

    /**
     * 获取分区的类别
     * 
     * @return rule 标定方式
     */
    public int getRule(){
        return rule;
    }

    /**
     * 设置分区的类别
     * 
     * @param rule 标定方式
     */
    public void setRule(int rule){
        this.rule = rule;
    }

    /**
     * 获取分区的开始值
     * 
     * @return beginValue beginValue
     */
    public int getBeginValue(){
        return beginValue;
    }

    /**
     * 设置分区的开始值
     * 
     * @param beginValue beginValue
     */
    public void setBeginValue(int beginValue){
        this.beginValue = beginValue;
    }

    /**
     * 获取分区的结束值
     * 
     * @return endValue endValue
     */
    public int getEndValue(){
        return endValue;
    }

    /**
     * 设置分区的结束值
     * 
     * @param endValue endValue
     */
    public void setEndValue(int endValue){
        // The end value is stored as given, with no comparison against beginValue.
        this.endValue = endValue;
    }
}
