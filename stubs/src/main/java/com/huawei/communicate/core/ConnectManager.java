/*
 * Stand-in for the messaging framework of the management system: the process's own identity.
 */
package com.huawei.communicate.core;

import com.huawei.communicate.core.info.ProcessInfo;

public final class ConnectManager
{
    private ConnectManager()
    {
    }

    public static ProcessInfo getDefaultProcessInfo()
    {
        return Configuration.getInstance().getDefaultProcessInfo();
    }
}
