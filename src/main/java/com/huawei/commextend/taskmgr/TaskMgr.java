package com.huawei.commextend.taskmgr;

import com.huawei.communicate.core.CmdHandleGenerator;
import com.huawei.communicate.core.MSGPacketExt;
import com.huawei.communicate.core.info.ProcessInfo;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every task is dispatched to thread pool, the priority of task is the same
 */
public class TaskMgr
{
    private final static int TASKID_NULL = 0;
    
    private static Logger log = LoggerFactory.getLogger(TaskMgr.class);
    
    private String name;
    
    private int taskMgrID;
    
    private int threadNum;
    
    private ThreadPool threadPool;
    
    /**
     * Holds static tasks and session tasks awaiting a follow-up message, keyed by task ID.
     */
    private Map<Integer, Task> taskMap = new HashMap<Integer, Task>();
    
    private ProcessInfo procInfo = null;
    
    public TaskMgr(int taskMgrID, String name, int threadNum, ProcessInfo procInfo)
    {
        this.taskMgrID = taskMgrID;
        this.name = name;
        this.threadNum = threadNum;
        // The pool is named after the manager and sized by the configured threadnum.
        threadPool = ThreadPool.getNewThreadPool(name, threadNum);
        this.procInfo = procInfo;
    }
    
    // If taskID == 0, create a new task, otherwise find the task in taskMap; then submit it to the thread pool
    public void diapatchTask(TaskDescription taskDescription, MSGPacketExt msg)
    {
        // The incoming cmdHandle selects an existing task; zero means a new request. A nonzero
        // handle not in the map drops the message with only a log line and no error response.
        int taskId = msg.mheader.cmdHandle;
        Task task = null;
        if (TASKID_NULL != taskId)
        {
            task = taskMap.get(taskId);
        }
        else
        {
            task = createTask(taskDescription);
        }
        
        if (null == task)
        {
            log.info("diapatch task fail, the msg is: " + msg.toString());
            return;
        }
        
        task.setTaskParam(msg, taskDescription);
        threadPool.submitRequest(task);
    }
    
    public Task createTask(TaskDescription taskDescription)
    {
        int taskID = taskDescription.getTaskID();
        if (!TaskDispatcherMgr.isStaticTask(taskID))
        {
            // The generated handle is also written into the shared description, but the Task takes
            // it from the local, so concurrent calls get their own IDs. Static IDs are kept, so
            // each call for a static description yields a new Task with the same ID.
            taskID = CmdHandleGenerator.generate();
            taskDescription.setTaskID(taskID);
        }
        Task task = new Task(this, taskID, taskDescription.getTaskClass());
        // A handler class that cannot be instantiated gives no task.
        return null == task.getTaskObject() ? null : task;
    }
    
    public void putStaticTask(Task task)
    {
        if (null == task)
        {
            log.debug("Task is null!");
            return;
        }
        int taskID = task.getTaskID();
        // A duplicate static ID replaces the earlier task; this is logged only at debug level.
        if (taskMap.containsKey(taskID) && log.isDebugEnabled())
        {
            log.debug("The static task(taskID = " + taskID + ") has bean register!");
        }
        taskMap.put(taskID, task);
    }
    
    public void putSessionTask(Task task)
    {
        if (null == task)
        {
            log.debug("Task is null!");
            return;
        }
        // Keyed by its ID so diapatchTask finds it from the handle in the next message.
        taskMap.put(task.getTaskID(), task);
    }
    
    public void removeTask(int taskID)
    {
        taskMap.remove(taskID);
    }
    
    public String getName()
    {
        return name;
    }
    
    public int getTaskMgrID()
    {
        return taskMgrID;
    }
    
    /**
     * Override toString method
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("TaskMgrID = ").append(taskMgrID);
        sb.append(",TaskName = ").append(name);
        sb.append(",TheadNum = ").append(threadNum);
        return sb.toString();
    }
    
    /**
     * Override hashCode method
     */
    @Override
    public int hashCode()
    {
        // Only name, ID and thread count take part; taskMap, threadPool and procInfo are ignored,
        // consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + taskMgrID;
        result = prime * result + threadNum;
        return result;
    }
    
    /**
     * Override equals method
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        TaskMgr other = (TaskMgr)obj;
        if (name == null)
        {
            if (other.name != null)
            {
                return false;
            }
        }
        else if (!name.equals(other.name))
        {
            return false;
        }
        if (taskMgrID != other.taskMgrID || threadNum != other.threadNum)
        {
            return false;
        }
        return true;
    }
    
    public int getThreadNum()
    {
        return threadNum;
    }
    
    public Map<Integer, Task> getTaskMap()
    {
        return taskMap;
    }
    
    public ThreadPool getThreadPool()
    {
        return threadPool;
    }
    
    public ProcessInfo getProdInfo()
    {
        return this.procInfo;
    }
    
}
