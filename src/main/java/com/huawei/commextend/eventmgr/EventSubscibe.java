/*
 * Holds one row of the subscription table: which event goes to which process, handle and module,
 * under which handler ID and priority. EventUtil.initSubscribEvents fills these from the database,
 * and sendEventMsg sends an event to every entry whose event ID matches.
 */
package com.huawei.commextend.eventmgr;

/**
 * 事件订阅描述
 */
public class EventSubscibe
{
    /**
     * 事件ID
     */
    public int mEventID;
    
    /**
     * 事件处理句柄
     */
    public int mHandlerID;
    
    /**
     * 事件注册方进程ID
     */
    public int mProcID;
    
    /**
     * 事件注册方进程句柄
     */
    public int mProcHandle;
    
    /**
     * 事件注册方进程Module
     */
    public int mModule;
    
    /**
     * 优先级
     */
    public int mPriority;
    
    @Override
    public String toString()
    {
        // Used in the log lines for inserted, discarded and failed records.
        StringBuilder builder = new StringBuilder("Subscibe info: EventID=");
        builder.append(mEventID).append(",HandlerID=");
        builder.append(mHandlerID).append(",ProcID=");
        builder.append(mProcID).append(",ProcHandle=");
        builder.append(mProcHandle).append(",Module=");
        builder.append(mModule).append(",Priority=").append(mPriority);
        return builder.toString();
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        if (anObject instanceof EventSubscibe)
        {
            EventSubscibe anotherSubscibe = (EventSubscibe) anObject;
            // Module and priority are ignored, so two rows differing only in those compare equal.
            if (anotherSubscibe.mEventID == this.mEventID && anotherSubscibe.mHandlerID == this.mHandlerID
                    && anotherSubscibe.mProcID == this.mProcID && anotherSubscibe.mProcHandle == this.mProcHandle)
            {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same four fields that equals compares, so equal objects always share a hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + mEventID;
        result = prime * result + mHandlerID;
        result = prime * result + mProcID;
        result = prime * result + mProcHandle;
        return result;
    }
}
