/*
 * Stand-in for the messaging framework of the management system: fresh task handles, never 0
 * nor 1..20 (the static tasks), and within 16 bits.
 */
package com.huawei.communicate.core;

import java.util.concurrent.atomic.AtomicInteger;

public final class CmdHandleGenerator
{
    private static final int FIRST = 21;

    private static final AtomicInteger NEXT = new AtomicInteger();

    private CmdHandleGenerator()
    {
    }

    public static int generate()
    {
        return FIRST + Math.floorMod(NEXT.getAndIncrement(), 0xFFFF - FIRST);
    }
}
