package com.huawei.commextend.reliableevent;

import net.commustru.fstru.FStruct;

/**
 * 事件状态获取器，发送事件时各获取器返回的状态按位合并
 */
public interface EventStateReg
{
    /**
     * 获取事件状态
     * 
     * @param eventID 事件ID
     * @param context 事件内容
     * @return 事件状态
     */
    int getEventState(int eventID, FStruct context);
}
