package com.huawei.commextend.reliableevent;

import java.math.BigDecimal;

/**
 * 可靠事件数据库中记录
 * 
 */
class DBEventRecord
{
    //流水号
    BigDecimal serial;

    //事件编码
    int eventID;

    //进程号
    int procID = 0;

    //进程Handle
    int procHandle = 0;

    //事件关联数据
    byte[] eventContext = null;

    //已重试次数
    int tryCount = 0;

    //事件所属tunnel
    int tunnelID = 0;

    //事件状态，目前无状态时，传入为0
    int eventState = 0;
}
