package com.huawei.commextend.necoordinator;

/**
 * 存储过程参数类型
 */
public enum SPParameterType{
    /** 输入参数 */
    IN,

    /** 输出参数 */
    OUT,

    /** 输入输出参数 */
    IN_OUT
}
