package com.huawei.commextend;

import com.huawei.communicate.core.Configuration;
import com.huawei.communicate.core.info.ProcessInfo;

/**
 * Test helper: the host's part, the identity of the process under test.
 */
public final class TestHost
{
    public static final ProcessInfo SELF = new ProcessInfo((char)100, (char)1);
    
    private TestHost()
    {
    }
    
    public static void start()
    {
        Configuration.getInstance().setDefaultProcessInfo(SELF);
    }
}
