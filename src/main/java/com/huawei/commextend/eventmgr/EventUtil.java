/*
 * Runs one event hub per process: it loads subscriptions from the database, sends a posted event
 * to every subscriber of that event ID, and dispatches incoming events to annotated handler
 * methods found by reflection. getEventUtil creates and caches one instance per ProcessInfo; its
 * constructor, only when a proxy service exists, registers an EventReceive listener for
 * IMAP_CMDCODE_EVENTEX, subscribes to deployment notifications and loads the subscriptions.
 * Outgoing events go postEvent, sendEventMsg, EventMessgeUtil.toByte and an async send; incoming
 * ones go EventReceive, receiveEvent, the handler map, the invoked method and a response.
 * Deployment notifications reload the list under m_SubscibeRwMutex.
 */
package com.huawei.commextend.eventmgr;

import com.huawei.commextend.dbpool.DBConfiguration;
import com.huawei.commextend.dbpool.DBPool;
import com.huawei.commextend.deployment.notifymgr.Constants;
import com.huawei.commextend.deployment.notifymgr.NotifyHandler;
import com.huawei.commextend.deployment.notifymgr.NotifyMgr;
import com.huawei.commextend.deployment.notifymgr.asn.QAsnDeploymentNotify;
import com.huawei.communicate.core.CommHandle;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.MSGPacketExt;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;
import com.huawei.communicate.util.asn.AsnCoder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.commustru.fstru.FStruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 事件订阅发布<br/>
 */
public final class EventUtil implements NotifyHandler
{
    static final int EMGR_OK = 0;
    
    static final int EMGR_FAIL = -1;
    
    static final int NUM_NEG_ONE = -1;
    
    static final int NUM_ZER0 = 0;
    
    static final int NUM_ONE = 1;
    
    static final int NUM_UC_MAX = 0xFF;
    
    static final int NUM_US_MAX = 0xFFFF;
    
    static final int EVENT_TIMEOUT = 30;
    
    static final int MSG_REQUEST_NBC = 6;
    
    static final int LOW_PRIORITY_EVENT_PROCESS_TASK_ID = 30;
    
    /**
     * Maps each (event ID, handler ID) pair to its handler; registerEvent writes it and
     * receiveEvent reads it, and a later registration of the same pair replaces the earlier one.
     */
    private Map<EventKey, EventDescription> cmdTaskDesMap = new Hashtable<EventKey, EventDescription>(); // 注册处理
    
    private static final int PARAM_NUM = 1;
    
    /**
     * 同步等待处理结果
     */
    static final int WAIT_HANDLE_RESULT = 1;
    
    /**
     * 无需等待处理结果
     */
    static final int NOWAIT_HANDLE_RESULT = 0;
    
    /**
     * 读写锁
     */
    private Object m_SubscibeRwMutex = new Object();
    
    /**
     * EventUtil缓存池
     */
    private static Map<ProcessInfo, EventUtil> cache = new HashMap<ProcessInfo, EventUtil>();
    
    private static final Logger logger = LoggerFactory.getLogger(EventUtil.class);
    
    /**
     * 订阅信息
     */
    private List<EventSubscibe> subscibeInfoList = new ArrayList<EventSubscibe>();
    
    /**
     * 进程启动初始化信息
     */
    private ProcessInfo processInfo;
    
    /**
     * 消息接收器
     */
    private EventReceive msgReceive = null;
    
    /**
     * 构造方法，进行事件注册
     * 
     * @param info 进程启动初始化信息
     */
    private EventUtil(ProcessInfo info)
    {
        // When no proxy service exists, nothing is registered or loaded: the instance is still
        // cached, its subscription list stays empty and postEvent sends nothing.
        processInfo = info;
        msgReceive = new EventReceive(info);
        IProxyService proxyServiece = MsgProxy.getProxyService(info);
        if (proxyServiece != null)
        {
            // The listener is added before the table is loaded, so an event can arrive during
            // loading; dispatch uses only the handler map, not the subscription list.
            proxyServiece.addMessageListener(TECommandCode.IMAP_CMDCODE_EVENTEX, msgReceive);
            NotifyMgr.registerNotifyListener(this);
            initSubscribEvents();
        }
    }
    
    /**
     * @param info 注册初始化信息
     * @return EventUtil实例
     */
    public static synchronized EventUtil getEventUtil(ProcessInfo info)
    {
        // The whole method is synchronized on the class, so at most one instance is built per key
        // even under concurrent calls, and the constructor's database load runs while holding that
        // lock.
        if (cache.keySet().contains(info))
        {
            return cache.get(info);
        }
        else
        {
            EventUtil instance = new EventUtil(info);
            cache.put(info, instance);
            return instance;
        }
    }
    
    /**
     * 删除EventUtil<br/>
     * 
     * @param info 初始化信息
     */
    public static synchronized void removeEventProxy(ProcessInfo info)
    {
        // After removal the next getEventUtil for this info builds a fresh instance and reloads
        // subscriptions from the database.
        EventUtil proxy = cache.remove(info);
        if (null != proxy)
        {
            NotifyMgr.unRegisterNotifyListener(proxy);
            proxy.cmdTaskDesMap.clear();
            proxy = null;
        }
    }
    
    /**
     * 初始化订阅表
     */
    private void initSubscribEvents()
    {
        String strSql;
        // Oracle qualifies the table with one dot. All other types use two.
        if (DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
        {
            strSql =
                    "select iEventID, iProcID, iProcHandle, iHandlerID, iModule, iPriority from MCDB"
                            + ".tbl_EventSubscibe";
        }
        else
        {
            strSql =
                    "select iEventID, iProcID, iProcHandle, iHandlerID, iModule, iPriority from MCDB" + "..tbl_EventSubscibe";
        }
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            // 获得数据库连接
            conn = DBPool.getInstance().getConnection();
            
            stmt = conn.createStatement();
            
            rs = stmt.executeQuery(strSql);
            
            // When the query returns no rows this block is skipped, so the list keeps the
            // subscriptions it held before.
            if (rs.next())
            {
                // Clearing and refilling happen under the same lock that sendEventMsg holds, so a
                // send never sees a half-built list.
                synchronized (m_SubscibeRwMutex)
                {
                    subscibeInfoList.clear(); // 先清空
                    
                    // 开始填充，游标已位于第一条记录
                    do
                    {
                        EventSubscibe oOneRecord = new EventSubscibe();
                        oOneRecord.mEventID = rs.getInt("iEventID");
                        oOneRecord.mProcID = rs.getInt("iProcID");
                        oOneRecord.mProcHandle = rs.getInt("iProcHandle");
                        oOneRecord.mHandlerID = rs.getInt("iHandlerID");
                        oOneRecord.mModule = rs.getInt("iModule");
                        oOneRecord.mPriority = rs.getInt("iPriority");
                        
                        // 检查参数
                        if (oOneRecord.mEventID <= 0 || oOneRecord.mHandlerID <= 0 || oOneRecord.mProcID < 1
                                || oOneRecord.mProcHandle < -1 || oOneRecord.mProcHandle > NUM_US_MAX
                                || oOneRecord.mPriority > 1)
                        {
                            logger.error("discard record. " + oOneRecord);
                        }
                        else
                        {
                            subscibeInfoList.add(oOneRecord);
                            logger.info("insert record success. " + oOneRecord);
                        }
                    }
                    while (rs.next());
                }// synchronized
                
                logger.info("TEEventMgrEx.getDBData get subsrcibe information success from db.");
            }// if
        }
        catch (SQLException e)
        {
            // The error is only logged; if it occurs while reading rows, the list holds just the
            // rows added before it.
            logger.error("EventUtil getDBData is error: " + e);
            
        }
        finally
        {
            try
            {
                if (null != stmt)
                {
                    stmt.close();
                }
                
                if (null != rs)
                {
                    rs.close();
                }
                
                if (null != conn)
                {
                    conn.close();
                }
            }
            catch (SQLException e)
            {
                logger.error("Close connection is error:" + e);
            }
        }
    }
    
    /**
     * 发布异步事件<br/>
     * 
     * @param eventId 事件号<br/>
     * @param pParam 要发送的事件参数<br/>
     * @return 发布结果<br/>
     */
    public int postEvent(int eventId, FStruct pParam)
    {
        // Only a null parameter gives EMGR_FAIL; otherwise EMGR_OK is returned even when no
        // subscriber matches or every send fails, and the send count is only logged.
        if (null == pParam)
        {
            logger.error("TEEventMgrEx.postEvent event is null.");
            return EMGR_FAIL;
        }
        
        int iResult = sendEventMsg(eventId, pParam);
        logger.info("TEEventMgrEx.postEvent send success. eventId=" + eventId + ",sendmsgCount=" + iResult);
        return EMGR_OK;
        
    }
    
    /*
     * 消息发送
     */
    int sendEventMsg(int eventId, FStruct pParam)
    {
        int iSendCount = 0;
        // The lock is held for the whole loop, including every send, so a reload waits until all
        // sends finish.
        synchronized (m_SubscibeRwMutex)
        {
            EventSubscibe eventSubscibe = null;
            
            int count = subscibeInfoList.size();
            
            // Every entry whose event ID matches gets its own message, addressed by its process
            // ID, handle and module, with its handler ID in the message bytes.
            for (int i = 0; i < count; i++)
            {
                eventSubscibe = subscibeInfoList.get(i);
                
                if (eventSubscibe.mEventID == eventId)
                {
                    byte[] pBuf =
                            EventMessgeUtil.toByte(eventSubscibe.mEventID, eventSubscibe.mHandlerID, pParam);
                    // A null buffer means encoding failed; that subscriber is skipped and not
                    // counted.
                    if (null != pBuf)
                    {
                        // Each char cast keeps the low 16 bits, so a stored process handle of -1
                        // becomes 0xFFFF.
                        MSGHead head =
                                MSGHeadBuilder.buildMSGHead(TECommandCode.IMAP_CMDCODE_EVENTEX, new ProcessInfo(
                                        (char) eventSubscibe.mProcID, (char) eventSubscibe.mProcHandle));
                        // The byte cast keeps the low 8 bits, so a module of 300 is sent as 44.
                        head.receiverModule = (byte) eventSubscibe.mModule;
                        MSGPacketExt packetExt = new MSGPacketExt(head, pBuf);
                        
                        CommHandle commHandle = (CommHandle) MsgProxy.getCommService(processInfo);
                        try
                        {
                            commHandle.sendAsyncMessage(packetExt, null);
                            // The count rises only when the send returns without an IOException.
                            iSendCount++;
                        }
                        catch (IOException e)
                        {
                            logger.error("sendEventMsg fail" + eventSubscibe, e);
                        }
                    }
                }
            }
            
        }
        return iSendCount;
    }
    
    /**
     * 事件注册<br/>
     * 
     * @param taskClass 注册类
     * @return 注册结果
     */
    public int registerEvent(Class taskClass)
    {
        // getMethods returns the public methods, inherited ones included, so only public annotated
        // methods can be registered.
        Method[] methods = taskClass.getMethods();
        Class reqClass = null;
        EventDescription eventDesObj;
        for (int i = 0; i < methods.length; i++)
        {
            // 判断此方法的注解是否为EventTask注解
            if (methods[i].isAnnotationPresent(EventTask.class)) //如果方法上标注了注解
            {
                // 获得方法的注解
                EventTask eventTask = methods[i].getAnnotation(EventTask.class);
                
                int eventID = eventTask.eventID();
                int handleID = eventTask.handlerID();
                
                // 校验参数
                try
                {
                    // Methods whose parameters do not fit are logged and skipped; the method still
                    // returns EMGR_OK whether or not anything was registered.
                    if (isValidateMethod(methods[i]))
                    {
                        Class[] paramTypes = methods[i].getParameterTypes();
                        // PARAM_NUM - 1 is 0, the single parameter, whose type is stored so
                        // receiveEvent can build that struct.
                        reqClass = paramTypes[PARAM_NUM - 1];
                        
                        // 注册方法
                        eventDesObj =
                                new EventDescription(taskClass, eventID, handleID, reqClass, methods[i]);
                        cmdTaskDesMap.put(new EventKey(eventID, handleID), eventDesObj);
                    }
                }
                catch (Exception e)
                {
                    logger.error("Register task (" + eventTask.toString() + ") fail!", e);
                }
                
            }
        }
        return EMGR_OK;
    }
    
    private boolean isValidateMethod(Method method)
    {
        Class[] paramTypes = method.getParameterTypes();
        // Requires exactly one parameter whose type is FStruct or a subtype.
        if ((paramTypes.length == PARAM_NUM) && (FStruct.class.isAssignableFrom(paramTypes[PARAM_NUM - 1])))
        {
            return true;
        }
        logger.info("Task Method Paramter Types Error, method:" + method.toString());
        return false;
    }
    
    /**
     * Messages shorter than 18 bytes are dropped without a response; every longer one is answered,
     * even when no handler is registered or the handler fails.
     */
    public void receiveEvent(MSGPacketExt eventMsg)
    {
        // 校验数据
        if (!EventMessgeUtil.validData(eventMsg.getData()))
        {
            logger.debug("EventMessge is invalid! " + eventMsg);
            return;
        }
        
        // 解析EventID和HandlerID
        int eventID = EventMessgeUtil.parseEventID(eventMsg.getData());
        int handleID = EventMessgeUtil.parseHandlerID(eventMsg.getData());
        
        // 找到注册方
        EventDescription eventDes = cmdTaskDesMap.get(new EventKey(eventID, handleID));
        if (null != eventDes)
        {
            try
            {
                // A new struct and a new handler object are created for every message, so handler
                // instance fields do not carry over between events.
                FStruct eventASN = (FStruct) eventDes.getReq().newInstance();
                
                // 解析并设置进参数
                AsnCoder.deserialize(EventMessgeUtil.parseAsnData(eventMsg.getData()), eventASN);
                
                // 目标对象
                Object handler = eventDes.getEventClass().newInstance();
                
                // 目标方法
                Method handleMethod = eventDes.geteventMethod();
                
                // 调用目标方法
                handleMethod.invoke(handler, eventASN);
                
            }
            catch (Exception e)
            {
                // Catches failures in instantiation, decoding and the handler itself, which
                // reflection wraps in an InvocationTargetException, so one bad event does not stop
                // the response.
                logger.error("Task Method Paramter Types Error, method:", e);
                
            }
        }
        else
        {
            logger.debug("Event not register! eventID = " + eventID + ", handleID = " + handleID);
        }
        
        // 返回响应
        sendEventReciveResponse(eventMsg);
    }
    
    // 发送Event接收成功的响应
    private void sendEventReciveResponse(MSGPacketExt eventMsg)
    {
        try
        {
            CommHandle commHandle = (CommHandle) MsgProxy.getCommService(processInfo);
            
            // The response header is derived from the request header and the body echoes the
            // received data unchanged.
            MSGHead rspHead = MSGHeadBuilder.convertToResoponseMSGHead(eventMsg.mheader);
            MSGPacketExt rspmsg = new MSGPacketExt(rspHead, eventMsg.getData());
            commHandle.sendAsyncMessage(rspmsg, null);
        }
        catch (Exception e)
        {
            logger.error("sendEventReciveResponse,eventMsg=" + eventMsg, e);
        }
    }
    
    /* ---------NotifyHandler 相关----------- */
    @Override
    public void handleNotify(QAsnDeploymentNotify notify)
    {
        String actionStr = new String(notify.action);
        // Only the finish-add-instance and finish-delete-instance actions, compared ignoring case,
        // reload the subscription table; other actions are ignored.
        if (actionStr.equalsIgnoreCase(Constants.ACTION_FINISH_ADD_INSTANCE)
                || actionStr.equalsIgnoreCase(Constants.ACTION_FINISH_DEL_INSTANCE))
        {
            logger.info("Receiver deploment action:" + actionStr);
            initSubscribEvents();
        }
    }
    
}
