/*
 * Receives packets for the event command code and hands each one to the EventUtil cached for the
 * same process info, which decodes, dispatches and answers it.
 */
package com.huawei.commextend.eventmgr;

import com.huawei.communicate.core.MSGPacketExt;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.util.receive.AbstractLiteReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *事件接收类
 */
public class EventReceive extends AbstractLiteReceiver
{
    private static final Logger logger = LoggerFactory.getLogger(EventReceive.class);
    
    /**
     * 进程启动初始化信息
     */
    private ProcessInfo info = null;
    
    /**
     * 构造方法
     * 
     * @param info 进程启动初始化信息
     */
    public EventReceive(ProcessInfo info)
    {
        this.info = info;
    }
    
    @Override
    protected void processMessage(MSGPacketExt packet)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("EventReceive " + packet);
        }
        // getEventUtil builds and caches a new EventUtil, with its database load, if none exists
        // yet for this info.
        EventUtil.getEventUtil(info).receiveEvent(packet);
    }
    
}
