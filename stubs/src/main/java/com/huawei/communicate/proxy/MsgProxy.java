/*
 * Stand-in for the messaging framework of the management system: a process's service on the
 * in-JVM message bus.
 */
package com.huawei.communicate.proxy;

import com.huawei.communicate.core.CommHandle;
import com.huawei.communicate.core.info.ProcessInfo;

public final class MsgProxy
{
    private MsgProxy()
    {
    }

    public static IProxyService getProxyService(ProcessInfo info)
    {
        return CommHandle.of(info);
    }

    public static CommHandle getCommService(ProcessInfo info)
    {
        return CommHandle.of(info);
    }
}
