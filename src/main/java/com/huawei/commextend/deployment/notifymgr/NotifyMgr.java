package com.huawei.commextend.deployment.notifymgr;

import com.huawei.commextend.deployment.notifymgr.asn.QAsnDeploymentNotify;
import com.huawei.communicate.core.Configuration;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.proxy.MsgProxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 部署变更通知管理
 * </p>
 * 
 */
public final class NotifyMgr
{    
    /**
     * Handlers are called in registration order. Registering the same handler twice makes it run
     * twice, and List.remove drops only the first occurrence. A dispatch goes through the handlers
     * registered when it began, so a handler may register or unregister meanwhile.
     */
    private static List<NotifyHandler> handleLst = new CopyOnWriteArrayList<NotifyHandler>();
    
    private NotifyMgr()
    {
    }
    
    /**
     * 注册消息处理接口
     * 
     * @param handle 消息接口
     */
    public static synchronized void registerNotifyListener(NotifyHandler handle)
    {
        // 首个处理者注册时，本进程开始接收部署变更通知
        IProxyService proxyService = MsgProxy.getProxyService(Configuration.getInstance().getDefaultProcessInfo());
        if (handleLst.isEmpty() && null != proxyService)
        {
            proxyService.addMessageListener(Constants.CMDCODE_DEPLOYMENT_NOTIFY, new NotifyMsgReceiver());
        }
        handleLst.add(handle);
    }
    
    /**
     * 注销消息处理接口
     * 
     * @param handle 消息接口
     */
    public static void unRegisterNotifyListener(NotifyHandler handle)
    {
        handleLst.remove(handle);
    }
    
    /**
     * 接口消息处理回调
     * 
     * @param notify 消息
     */
    protected static void  notifyHandler(QAsnDeploymentNotify notify)
    {
        for (NotifyHandler handle : handleLst)
        {
            // An exception from one handler is logged by class name only and does not stop the
            // later handlers.
            try
            {
                handle.handleNotify(notify);
            }
            catch (Exception e)
            {
                Logger log = LoggerFactory.getLogger(NotifyMgr.class);
                log.error("Deployment Notify Handle error, the handle class is :" + handle.getClass().getName());
            }
        }
    }
}
