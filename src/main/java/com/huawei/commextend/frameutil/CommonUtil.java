/*
 * Registers the NemgrStateEventTask class with the task dispatcher of the given process, then
 * calls MCProxy.getInstance(); this one static method is all the class holds.
 */
package com.huawei.commextend.frameutil;

import com.huawei.commextend.taskmgr.TaskDispatcherMgr;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.address.MCProxy;

public class CommonUtil
{

   /**
     * 添加网管配置管理状态监听
     * @param info 域接点信息
     */
    public static void addNEMgrStateListener(ProcessInfo info)
    {
        TaskDispatcherMgr taskMgr = TaskDispatcherMgr.getInstance(info);
        taskMgr.registerTask(NemgrStateEventTask.class);
        MCProxy.getInstance();

    }
}
