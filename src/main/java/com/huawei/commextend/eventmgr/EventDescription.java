/*
 * Holds one registered event handler: the class to instantiate, the event and handler IDs it
 * answers, the struct type its single parameter takes, and the reflective method to call.
 * EventUtil.registerEvent builds one per annotated method and stores it under an EventKey, and
 * EventUtil.receiveEvent reads it back to create the argument, create the handler object and
 * invoke the method.
 */
package com.huawei.commextend.eventmgr;

import java.lang.reflect.Method;

/**
 * 事件方法描述类
 */
class EventDescription
{
    /**
     * 事件方法Class
     */
    private Class eventClass;
    
    /**
     * 事件ID
     */
    private int eventID;
    
    /**
     * 事件处理句柄
     */
    private int handleID;
    
    /**
     * 要求参数
     */
    private Class req;
    
    /**
     * 事件处理方法
     */
    private Method eventMethod;
    
    /**
     * 构造方法
     * 
     * @param cEventClass
     * @param iEventID
     * @param iHandleID
     * @param req
     * @param mEventMethod
     */
    public EventDescription(Class cEventClass, int iEventID, int iHandleID, Class req, Method mEventMethod)
    {
        this.eventClass = cEventClass;
        this.eventMethod = mEventMethod;
        this.eventID = iEventID;
        this.req = req;
        this.handleID = iHandleID;
    }
    
    public Class getEventClass()
    {
        return eventClass;
    }
    
    public void seteventClass(Class cEventClass)
    {
        this.eventClass = cEventClass;
    }
    
    public int geteventID()
    {
        return eventID;
    }
    
    public void seteventID(int iEventID)
    {
        this.eventID = iEventID;
    }
    
    public int gethandleID()
    {
        return handleID;
    }
    
    public void sethandleID(int iHandleID)
    {
        this.handleID = iHandleID;
    }
    
    /**
     * The class returned here is instantiated with newInstance for every received event, so it
     * needs an accessible no-argument constructor.
     */
    public Class getReq()
    {
        return req;
    }
    
    public void setReq(Class req)
    {
        this.req = req;
    }
    
    public Method geteventMethod()
    {
        return eventMethod;
    }
    
    public void seteventMethod(Method mEventMethod)
    {
        this.eventMethod = mEventMethod;
    }
    
}
