/*
 * Runs one handler call for one incoming message. The handler instance is created once from the
 * task class, and TaskMgr then calls setTaskParam to attach the message and the TaskDescription
 * (method, request class, response class) before submitting the task to its thread pool. work()
 * decodes the request, calls the handler method with this Task as the last argument, and then
 * keeps or drops the task in TaskMgr's map based on taskStatus. When the handler takes a response
 * object, work() sends that object back on the message's response header.
 */
package com.huawei.commextend.taskmgr;

import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.MSGPacketExt;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;
import com.huawei.communicate.util.asn.AsnCoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.commustru.fstru.FStruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is process task in queue.
 */
public class Task
{
    
    /**
     * Task state want exit.
     */
    public static final short TASK_STATE_WANTEXIT = 1;
    
    /**
     * Task state timeout.
     */
    public static final short TASK_STATE_TIMEEXIT = 2;
    
    /**
     * Task state wait for next.
     */
    public static final short TASK_STATE_WAITNEXT = 3;
    
    /**
     * Timeout argument passed to sendResponseMessage in work().
     */
    private static final int SEND_TIME_OUT = 9;
    
    private static Logger log = LoggerFactory.getLogger(Task.class);
    
    /**
     * Starts as WANTEXIT, so a non-static task is dropped after one work() call unless the handler
     * calls setTaskStatus(TASK_STATE_WAITNEXT) during the call. work() never resets it, so a
     * WAITNEXT value stays until a handler changes it.
     */
    private int taskStatus = TASK_STATE_WANTEXIT;
    
    /**
     * The annotated ID (1 to 20) for static tasks, otherwise a generated handle. It goes out as
     * senderCmdHandle, and TaskMgr.diapatchTask looks tasks up by the cmdHandle of later messages,
     * so a follow-up can reach this task.
     */
    private int taskID;
    
    private TaskMgr taskMgr;
    
    private MSGPacketExt msg;
    
    private Method taskMethod;
    
    private Object taskObject;
    
    private Class reqClass;
    
    /**
     * Null when the handler method takes only (request, Task).
     */
    private Class rspClass;
    
    /**
     * Instance creation failure is logged and leaves taskObject null; TaskMgr.createTask then
     * gives no task.
     */
    public Task(TaskMgr taskMgr, int taskID, Class taskClass)
    {
        try
        {
            this.taskMgr = taskMgr;
            this.taskID = taskID;
            // The handler class needs an accessible no-argument constructor. The manager and ID
            // are assigned first, so toString still works when this line fails.
            this.taskObject = taskClass.newInstance();
        }
        catch (Exception e)
        {
            log.error("Create task Fail!", e);
        }
    }
    
    /**
     * Must run before work(), which reads all four fields. On a reused static or session task,
     * each call replaces the previous message.
     */
    public void setTaskParam(MSGPacketExt msg, TaskDescription taskDescription)
    {
        this.msg = msg;
        this.taskMethod = taskDescription.getTaskMethod();
        this.reqClass = taskDescription.getReq();
        this.rspClass = taskDescription.getRsp();
    }
    
    public void work()
    {
        try
        {
            // Each call gets a fresh request object, filled from the message body.
            FStruct req = (FStruct)reqClass.newInstance();
            AsnCoder.deserialize(msg, req);
            if (log.isDebugEnabled())
            {
                log.debug("Task.work():" + toString());
                log.debug("req class is" + req.getClass().toString());
            }
            FStruct rsp = null;
            // The arity matches the signature accepted by TaskDispatcherMgr.isValidateMethod:
            // (req, task) or (req, rsp, task).
            if (null == rspClass)
            {
                taskMethod.invoke(taskObject, req, this);
            }
            else
            {
                // The response starts empty, and the handler fills it in place before it is sent
                // below.
                rsp = (FStruct)rspClass.newInstance();
                taskMethod.invoke(taskObject, req, rsp, this);
            }
            
            if (log.isDebugEnabled())
            {
                log.debug("Invoke method succeed!");
            }
            
            // Static tasks (IDs 1 to 20) stay in the task map whatever their status. Others are
            // kept or removed before the response goes out, so a follow-up finds its task.
            if (!TaskDispatcherMgr.isStaticTask(taskID))
            {
                if (taskStatus == TASK_STATE_WAITNEXT)
                {
                    taskMgr.putSessionTask(this);
                }
                else
                {
                    taskMgr.removeTask(taskID);
                }
            }
            
            if (null != rsp)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("req class is" + rsp.getClass().toString());
                }
                // The casts keep only the low 8 bits of the manager ID and the low 16 bits of the
                // task ID. For example, taskID 70000 goes out as 4464.
                MSGHead msgHead = MSGHeadBuilder.convertToResoponseMSGHead(msg.mheader);
                msgHead.senderModule = (byte)taskMgr.getTaskMgrID();
                msgHead.senderCmdHandle = (char)taskID;
                int result =
                    MsgProxy.getProxyService(taskMgr.getProdInfo()).sendResponseMessage(msgHead, rsp,
                    SEND_TIME_OUT);
                // A send failure is only logged.
                if (0 != result)
                {
                    log.error("Send Response Fail, errorCode:" + result + ",msgHead:" + msgHead);
                }
            }
        }
        catch (IllegalAccessException e)
        {
            // These failures happen before the task-map step, so the map is unchanged and no
            // response is sent.
            log.error("Do task(" + this.toString() + ") fail!", e);
        }
        catch (InstantiationException e)
        {
            log.error("Do task(" + this.toString() + ") fail!", e);
        }
        catch (IllegalArgumentException e)
        {
            log.error("Do task(" + this.toString() + ") fail!", e);
        }
        catch (InvocationTargetException e)
        {
            log.error("Do task(" + this.toString() + ") fail!");
            // Logs the exception thrown inside the handler method instead of the reflective
            // wrapper.
            log.error("InvocationTargetException is ", e.getTargetException());
        }
    }
    
    public int getTaskID()
    {
        return taskID;
    }
    
    /**
     * Handlers call this on the Task passed to them to decide whether work() keeps the task for a
     * follow-up message.
     */
    public void setTaskStatus(int status)
    {
        this.taskStatus = status;
    }
    
    public int getTaskStatus()
    {
        return taskStatus;
    }
    
    public TaskMgr getTaskMgr()
    {
        return taskMgr;
    }
    
    public MSGPacketExt getMsg()
    {
        return msg;
    }
    
    Object getTaskObject()
    {
        return taskObject;
    }
    
    /**
     * Override toString
     */
    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append(taskMgr.toString()).append(",TaskID = ").append(taskID);
        // adapter null.
        if (null != msg)
        {
            s.append(",cmdCode = ").append(msg.getCmdCode());
        }
        if (null != taskObject)
        {
            s.append(",TaskClass = ").append(taskObject.toString());
        }
        if (null != taskMethod)
        {
            s.append(",TaskMethod = ").append(taskMethod.getName());
        }
        return s.toString();
    }
    
}
