/*
 * Carries what is needed to run one registered command. TaskDispatcherMgr.registerTask builds one
 * per cmdCode from a @TaskDes-annotated method: the handler class, manager ID, task ID, command
 * code, request and optional response classes, and the method itself.
 * TaskDispatcherMgr.receiveMessage looks it up by cmdCode to route messages. TaskMgr.createTask
 * instantiates the class, and Task.setTaskParam reads the method and message classes. One instance
 * is shared by every message with its cmdCode.
 */
package com.huawei.commextend.taskmgr;

import java.lang.reflect.Method;

class TaskDescription
{
    // Task type
    private Class taskClass;
    
    // TaskMgr id
    private int taskmgrID;
    
    // Task ID
    private int taskID;
    
    // Register command number
    private int cmdCode;
    
    // Requesting message object type
    private Class req;
    
    // Respond message object type
    private Class rsp;
    
    // Task execution method
    private Method taskMethod;
    
    /**
     * Construction method
     * 
     * @param claz
     * @param taskmgrID
     * @param taskID
     * @param cmdCode
     * @param req
     * @param rsp
     * @param taskMethod
     */
    public TaskDescription(Class claz, int taskmgrID, int taskID, int cmdCode, Class req, Class rsp, Method taskMethod)
    {
        // No checks are made; registerTask passes non-null class and method, which toString relies
        // on.
        this.taskClass = claz;
        this.cmdCode = cmdCode;
        this.taskMethod = taskMethod;
        this.taskmgrID = taskmgrID;
        this.req = req;
        this.rsp = rsp;
        this.taskID = taskID;
    }
    
    public Class getTaskClass()
    {
        return taskClass;
    }
    
    public void setTaskClass(Class taskClass)
    {
        this.taskClass = taskClass;
    }
    
    public int getTaskmgrID()
    {
        return taskmgrID;
    }
    
    public void setTaskmgrID(int taskmgrID)
    {
        this.taskmgrID = taskmgrID;
    }
    
    public int getTaskID()
    {
        return taskID;
    }
    
    /**
     * For non-static descriptions, TaskMgr.createTask writes each newly generated handle here, so
     * after dispatch this holds the most recent generated ID rather than the annotated one.
     */
    public void setTaskID(int taskID)
    {
        this.taskID = taskID;
    }
    
    public int getCmdCode()
    {
        return cmdCode;
    }
    
    public void setCmdCode(int cmdCode)
    {
        this.cmdCode = cmdCode;
    }
    
    public Class getReq()
    {
        return req;
    }
    
    public void setReq(Class req)
    {
        this.req = req;
    }
    
    public Class getRsp()
    {
        // Null for two-parameter handlers, in which case Task.work sends no response.
        return rsp;
    }
    
    public void setRsp(Class rsp)
    {
        this.rsp = rsp;
    }
    
    public Method getTaskMethod()
    {
        return taskMethod;
    }
    
    public void setTaskMethod(Method taskMethod)
    {
        this.taskMethod = taskMethod;
    }
    
    /**
     * Override toString method
     */
    @Override
    public String toString()
    {
        // Parts are joined without separators, for example
        // "cmdID=5taskmgrID=1taskID=0class=...method=...".
        StringBuilder sb = new StringBuilder();
        sb.append("cmdID=").append(cmdCode);
        sb.append("taskmgrID=").append(taskmgrID);
        sb.append("taskID=").append(taskID);
        sb.append("class=").append(taskClass.getName());
        sb.append("method=").append(taskMethod.getName());
        return sb.toString();
    }
    
}
