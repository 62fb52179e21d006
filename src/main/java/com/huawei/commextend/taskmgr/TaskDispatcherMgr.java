/*
 * Routes incoming command messages to annotated handler methods, with one dispatcher per
 * ProcessInfo held in a static cache. init() reads an XML file and builds one TaskMgr (named
 * thread pool) per TaskMgr element. registerTask() then records a TaskDescription per cmdCode,
 * creates static tasks in advance, and subscribes this object to the proxy for each cmdCode.
 * receiveMessage() picks the TaskMgr from the receiver module or from the cmdCode's registration
 * and hands the message to it. Registration calls return REGIST_FAIL until init succeeds, and
 * close() undoes all of this and leaves the cache.
 */
package com.huawei.commextend.taskmgr;

import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.MSGPacketExt;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;
import com.huawei.communicate.util.receive.ILiteReceiver;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.commustru.fstru.FStruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class TaskDispatcherMgr implements ILiteReceiver
{
    /**
     * Task IDs 1 to 20 inclusive are static: one long-lived Task per ID, registered in advance and
     * never removed after a call.
     */
    private final static int MIN_STATICTASKID = 1;
    
    private final static int MAX_STATICTASKID = 20;
    
    /**
     * A receiver module of 0 means "look up by cmdCode". getModeIDFromCmd also returns it for
     * unknown codes, which then finds a TaskMgr only if the configuration declares id 0.
     */
    private final static int TASKMGRID_NULL = 0;
    
    private final static int PARAM_NUM2 = 2;
    
    private final static int PARAM_NUM3 = 3;
    
    private final static int SUCCESS = 0;
    
    /**
     * Returned by registerTask and unRegisterTask before init, and by registerTask when no proxy
     * service exists.
     */
    public final static int REGIST_FAIL = 1107296273;
    
    private static Logger log = LoggerFactory.getLogger(TaskDispatcherMgr.class);
    
    /**
     * Keyed by cmdCode. The first registration of a code wins, and later ones are skipped.
     */
    private Map<Integer, TaskDescription> cmdTaskDesMap = new Hashtable<Integer, TaskDescription>();
    
    private Map<Integer, TaskMgr> taskMgrMap = new Hashtable<Integer, TaskMgr>();
    
    private boolean bInit = false;
    
    private ProcessInfo procInfo = null;
    
    /**
     * Keyed by ProcessInfo equality. Access is guarded by the class lock, which getInstance takes
     * by being static synchronized and which removeTaskMgr and close take explicitly.
     */
    private static Map<ProcessInfo, TaskDispatcherMgr> cache = new HashMap<ProcessInfo, TaskDispatcherMgr>();
    
    private TaskDispatcherMgr(ProcessInfo procInfo)
    {
        this.procInfo = procInfo;
    }
    
    /**
     * Returns the cached dispatcher or caches a new one. A new one has no managers until init() is
     * called.
     */
    public static synchronized TaskDispatcherMgr getInstance(ProcessInfo info)
    {
        if (cache.keySet().contains(info))
            return cache.get(info);
        TaskDispatcherMgr mgr = new TaskDispatcherMgr(info);
        synchronized (cache)
        {
            cache.put(info, mgr);
        }
        return mgr;
    }
    
    /**
     * Removes the dispatcher under the class lock and closes it outside the lock. close() then
     * calls its own cache removal, which finds nothing.
     */
    public static void removeTaskMgr(ProcessInfo info)
    {
        log.info("removeTaskDispatcher, the ProcessInfo=" + info);
        TaskDispatcherMgr mgr;
        synchronized (TaskDispatcherMgr.class)
        {
            mgr = cache.remove(info);
        }
        if (null != mgr)
        {
            mgr.close();
            mgr = null;
        }
    }
    
    public void init(String configFilename)
    {
        // A repeat call is a no-op. After close() clears bInit and the managers, init() rebuilds
        // from the file.
        if (bInit)
        {
            log.info("TaskMgr(procInfo=" + procInfo + ") has bean Init.");
            return;
        }
        log.info("Init TaskMgr(ProcInfo=" + procInfo + ") Start.....");
        File file = new File(configFilename);
        DocumentBuilderFactory builderFactory = null;
        DocumentBuilder builder = null;
        Document doc = null;
        try
        {
            builderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs of the configuration file.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builderFactory.setXIncludeAware(false);
            builderFactory.setExpandEntityReferences(false);
            builder = builderFactory.newDocumentBuilder();
            doc = builder.parse(file);
            // Matches TaskMgr elements at any depth in the document.
            NodeList taskMgrNodeList = doc.getElementsByTagName("TaskMgr");
            createTaskMgr(taskMgrNodeList);
            log.info("TaskMgr size = " + taskMgrMap.size());
            bInit = true;
            log.info("Init TaskMgr End.....");
        }
        catch (Exception e)
        {
            // A missing file, malformed XML or non-numeric attribute lands here, and bInit stays
            // false, so registration keeps returning REGIST_FAIL.
            log.error("Init TaskDispatcherMgr fail!" + e);
        }
    }
    
    private void createTaskMgr(NodeList taskMgrNodeList)
    {
        int size = taskMgrNodeList.getLength();
        for (int i = 0; i < size; i++)
        {
            Element taskMgrEle = (Element)taskMgrNodeList.item(i);
            // For example, <TaskMgr id="1" name="main" threadnum="4"/> creates manager 1 with a
            // four-thread pool. A repeated id replaces the earlier entry in taskMgrMap.
            int taskMgrID = Integer.parseInt(taskMgrEle.getAttribute("id"));
            String taskMgrName = taskMgrEle.getAttribute("name");
            int threadnum = Integer.parseInt(taskMgrEle.getAttribute("threadnum"));
            TaskMgr taskMgr = new TaskMgr(taskMgrID, taskMgrName, threadnum, procInfo);
            taskMgrMap.put(taskMgrID, taskMgr);
            log.info("Add TaskMgr:" + taskMgr.toString());
        }
    }
    
    /**
     * Register task.
     * @param taskClass The class of task.
     * @return Resgister result.
     */
    public int registerTask(Class taskClass)
    {
        if (!bInit)
        {
            log.info("TaskMgr(ProcInfo=" + procInfo + ") not init.");
            return REGIST_FAIL;
        }
        
        // getMethods() returns public methods only, including inherited ones, so only public
        // annotated handlers register.
        Method[] methods = taskClass.getMethods();
        
        Class reqClass = null;
        Class rspClass = null;
        
        log.info("Start registerTask, ProcInfo = " + procInfo + ",Class = " + taskClass.getName());
        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].isAnnotationPresent(TaskDes.class))
            {
                TaskDes taskDes = methods[i].getAnnotation(TaskDes.class);
                int taskMgrID = taskDes.taskmgrID();
                int taskID = taskDes.taskID();
                int cmdCode = taskDes.cmdCode();
                // Validate method parameter types.
                try
                {
                    // Bad signatures are logged inside isValidateMethod and skipped.
                    if (!isValidateMethod(methods[i]))
                    {
                        continue;
                    }
                    Class[] paramTypes = methods[i].getParameterTypes();
                    // The first parameter is always the request. With three parameters the second
                    // is the response, and the last is always the Task.
                    reqClass = paramTypes[0];
                    rspClass = null;
                    if (paramTypes.length == PARAM_NUM3)
                    {
                        rspClass = paramTypes[1];
                    }
                    
                    if (cmdTaskDesMap.containsKey(cmdCode))
                    {
                        log.error("The cmdcode had bean register,the cmdcode=" + cmdCode + "the register class is :"
                            + cmdTaskDesMap.get(cmdCode).getClass().getName());
                        continue;
                    }
                    TaskDescription taskDesObj =
                        new TaskDescription(taskClass, taskMgrID, taskID, cmdCode, reqClass, rspClass, methods[i]);
                    
                    // The description is stored before the proxy check below. If that check fails,
                    // the code stays mapped, and the remaining methods of the class are not
                    // scanned.
                    cmdTaskDesMap.put(cmdCode, taskDesObj);
                    
                    // Static task handler. put into the map.
                    if (isStaticTask(taskID))
                    {
                        TaskMgr taskMgr = taskMgrMap.get(taskMgrID);
                        if (null == taskMgr)
                        {
                            log.info("Static task register fail,The task descriptin is:" + taskDes.toString());
                        }
                        else
                        {
                            taskMgr.putStaticTask(taskMgr.createTask(taskDesObj));
                        }
                    }
                    // The subscription is per cmdCode, and receiveMessage is the callback.
                    IProxyService proxySer = MsgProxy.getProxyService(this.procInfo);
                    if (proxySer != null)
                    {
                        proxySer.addMessageListener(cmdCode, this);
                    }
                    else
                    {
                        log.error("getProxyService is null!");
                        return REGIST_FAIL;
                    }
                    log
                        .info("Register cmdCode success, cmdCode = " + cmdCode + ",taskMgrID=" + taskMgrID
                            + ",taskID=" + taskID + "reqClass=" + reqClass.getName() + ",rspClass=" + rspClass
                            + ",method=" + methods[i]);
                }
                catch (Exception e)
                {
                    // A failure affects only this method, and the loop continues with the next
                    // one.
                    log.error("Register task (" + taskDes.toString() + ") fail!", e);
                }
                
            }
        }
        
        log.info("End registerTask, ProcInfo = " + procInfo + ",Class = " + taskClass.getName());
        // Returns SUCCESS once initialised, even if every annotated method was skipped.
        return SUCCESS;
    }
    
    /**
     * Unregister task. .
     * @param taskClass The class of task.
     * @return Unregister result.
     */
    public int unRegisterTask(Class<?> taskClass)
    {
        if (!bInit)
        {
            log.info("TaskMgr(ProcInfo=" + procInfo + ") not init.");
            return REGIST_FAIL;
        }
        Method[] methods = taskClass.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].isAnnotationPresent(TaskDes.class))
            {
                TaskDes taskDes = methods[i].getAnnotation(TaskDes.class);
                int taskMgrID = taskDes.taskmgrID();
                int taskID = taskDes.taskID();
                int cmdCode = taskDes.cmdCode();
                // Vilidate method parameter types.
                if (isValidateMethod(methods[i]))
                {
                    // Removes whatever description holds this cmdCode.
                    cmdTaskDesMap.remove(cmdCode);
                    // Static task handler, remove from map.
                    if (isStaticTask(taskID))
                    {
                        TaskMgr taskMgr = taskMgrMap.get(taskMgrID);
                        if (null != taskMgr)
                        {
                            taskMgr.removeTask(taskID);
                        }
                    }
                    log.info("UnRegister cmdCode success, cmdCode = " + cmdCode);
                }
            }
        }
        return SUCCESS;
    }
    
    @SuppressWarnings("unchecked")
    private boolean isValidateMethod(Method method)
    {
        Class[] paramTypes = method.getParameterTypes();
        // Only two shapes are accepted: (FStruct subtype, Task) and (FStruct subtype, FStruct
        // subtype, Task). Any other parameter count is rejected.
        switch (paramTypes.length)
        {
            case PARAM_NUM2:
                if (FStruct.class.isAssignableFrom(paramTypes[0]) && Task.class.isAssignableFrom(paramTypes[1]))
                {
                    return true;
                }
                log.error("Task Method Paramter Types Error, method:" + method.toString());
                return false;
            case PARAM_NUM3:
                if (FStruct.class.isAssignableFrom(paramTypes[0]) && FStruct.class.isAssignableFrom(paramTypes[1])
                    && Task.class.isAssignableFrom(paramTypes[2]))
                {
                    return true;
                }
                log.error("Task Method Paramter Types Error, method:" + method.toString());
                return false;
            default:
                log.error("Task Method Paramter Types Error, method:" + method.toString());
                return false;
        }
    }
    
    /**
     * Receive message method .
     * @param msg MSGPacketExt to receive.
     * @return Receive result.
     */
    public boolean receiveMessage(MSGPacketExt msg)
    {
        // Always returns true, including when an error response is sent.
        log.debug("The Taskmgr(procInfo=" + procInfo + ") receive a Message, " + "msg=" + msg);
        TaskMgr taskMgr = null;
        
        int cmdCode = msg.getCmdCode();
        int taskMgrId = msg.mheader.receiverModule;
        
        // If no receiver module is given, find the taskMgrID registered for the cmdCode.
        if (TASKMGRID_NULL == taskMgrId)
        {
            // For example, receiverModule 0 with a cmdCode registered under taskmgrID 2 routes to
            // TaskMgr 2.
            taskMgrId = getModeIDFromCmd(cmdCode);
        }
        
        taskMgr = taskMgrMap.get(taskMgrId);
        if (null == taskMgr)
        {
            log.debug("Module(" + taskMgrId + ") not register!");
            sendErrRsp(msg);
            return true;
        }
        
        // A known manager is not enough; the cmdCode must also be registered.
        TaskDescription taskDesc = cmdTaskDesMap.get(cmdCode);
        if (null == taskDesc)
        {
            log.debug("CmdCode(" + cmdCode + ") not register!");
            sendErrRsp(msg);
            return true;
        }
        
        // TaskMgr reuses the task named by the header's cmdHandle, or creates one when cmdHandle
        // is 0.
        taskMgr.diapatchTask(taskDesc, msg);
        return true;
    }
    
    private void sendErrRsp(MSGPacketExt msg)
    {
        // The response header is built from the request header, with errCode 4 and no body.
        MSGHead msgHead = MSGHeadBuilder.convertToResoponseMSGHead(msg.mheader);
        msgHead.errCode = 4;
        MsgProxy.getProxyService(this.procInfo).sendResponseMessage(msgHead, null);
    }
    
    private int getModeIDFromCmd(int cmdCode)
    {
        int taskMgrId = TASKMGRID_NULL;
        TaskDescription taskDes = cmdTaskDesMap.get(cmdCode);
        if (null != taskDes)
        {
            taskMgrId = taskDes.getTaskmgrID();
        }
        else
        {
            log.info("Cmdcode not register, cmdcode=" + cmdCode);
        }
        return taskMgrId;
    }
    
    /**
     * For example, 1 and 20 are static, while 0 and 21 are not.
     */
    public static boolean isStaticTask(int taskID)
    {
        return (taskID >= MIN_STATICTASKID && taskID <= MAX_STATICTASKID);
    }
    
    /**
     * Time out handler .
     */
    public void timeout(int cmdCode, Character cmdHandle)
    {
        // Only logs; no task state changes.
        log.info("The command timeout,cmdCod:" + cmdCode);
    }
    
    /**
     * Close current TaskDispatcherMgr.
     */
    public void close()
    {
        log.info("close TaskDispatcherMgr, the ProcessInfo=" + procInfo);
        // Descriptions are cleared first, and each manager's pool is then shut down.
        cmdTaskDesMap.clear();
        Collection<TaskMgr> taskMgrs = taskMgrMap.values();
        for (TaskMgr taskMgr : taskMgrs)
        {
            taskMgr.getThreadPool().shutdown();
        }
        taskMgrMap.clear();
        bInit = false;
        synchronized (TaskDispatcherMgr.class)
        {
            // The two-argument remove deletes the entry only while it still maps to this instance,
            // so a newer dispatcher for the same ProcessInfo is kept.
            cache.remove(procInfo, this);
        }
    }
    
    /**
     * Remove the TaskDispatcherMgr for the specified ProcInfo.
     * @param info The ProcessInfo.
     */
    public void removeDispatchMgr(ProcessInfo info)
    {
        // Acts on whichever dispatcher is cached for info, which need not be this one.
        TaskDispatcherMgr.removeTaskMgr(info);
    }
    
    /**
     * Returns the live map, so changes to it affect dispatch.
     */
    public Map<Integer, TaskDescription> getCmdTaskDesMap()
    {
        return cmdTaskDesMap;
    }
    
    public Map<Integer, TaskMgr> getTaskMgrMap()
    {
        return taskMgrMap;
    }
}
