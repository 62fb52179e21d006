package com.huawei.commextend.reliableevent;

/**
 * 可靠事件处理接口
 */
public interface ReliableEventHandler
{
    /**
     * 处理事件
     * 
     * @param eventID 事件ID
     * @param eventParam 事件参数
     * @return EventConstants.EVENT_DEAL_SUCCEED、EVENT_DEAL_RETRY或EVENT_DEAL_DISCARD
     */
    int process(int eventID, ReliableEventParam eventParam);
}
