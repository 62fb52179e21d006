/*
 * Describes one stored procedure parameter by its java.sql.Types code, its direction and its
 * value. Only the value can be changed after construction, so the caller can write an OUT or
 * IN_OUT result back into the same object.
 */
package com.huawei.commextend.necoordinator;

/**
 * 存储过程参数
 */
public class SPParameter{

    /** 数据类型，取值为java.sql.Types */
    private int type;

    /** 参数类型 */
    private SPParameterType parameterType;

    /** 参数值，OUT和IN_OUT参数执行后为返回值 */
    private Object value;

    /**
     * 构造函数
     * 
     * @param type java.sql.Types中的数据类型
     * @param parameterType 参数类型
     * @param value 参数值
     */
    public SPParameter(int type, SPParameterType parameterType, Object value){
        this.type = type;
        this.parameterType = parameterType;
        this.value = value;
    }

    public int getType(){
        return type;
    }

    public SPParameterType getParameterType(){
        return parameterType;
    }

    public Object getValue(){
        return value;
    }

    /**
     * The only setter, so type and direction stay fixed while the value can be replaced with a
     * returned result.
     */
    public void setValue(Object value){
        this.value = value;
    }
}
