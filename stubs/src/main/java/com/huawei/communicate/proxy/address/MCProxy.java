/*
 * Stand-in for the messaging framework of the management system: the address proxy of the
 * management centre; here a singleton that holds nothing.
 */
package com.huawei.communicate.proxy.address;

public final class MCProxy
{
    private static final MCProxy INSTANCE = new MCProxy();

    private MCProxy()
    {
    }

    public static MCProxy getInstance()
    {
        return INSTANCE;
    }
}
