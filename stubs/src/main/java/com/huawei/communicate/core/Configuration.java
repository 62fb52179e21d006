/*
 * Stand-in for the messaging framework of the management system: the process's own identity,
 * which the host (the example or a test) sets before the library is used.
 */
package com.huawei.communicate.core;

import com.huawei.communicate.core.info.ProcessInfo;

public final class Configuration
{
    private static final Configuration INSTANCE = new Configuration();

    private volatile ProcessInfo defaultProcessInfo;

    public static Configuration getInstance()
    {
        return INSTANCE;
    }

    public ProcessInfo getDefaultProcessInfo()
    {
        return defaultProcessInfo;
    }

    public void setDefaultProcessInfo(ProcessInfo info)
    {
        this.defaultProcessInfo = info;
    }
}
