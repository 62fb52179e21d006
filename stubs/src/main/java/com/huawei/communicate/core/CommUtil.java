/*
 * Stand-in for the messaging framework of the management system: int to 4 bytes, big-endian,
 * and back.
 */
package com.huawei.communicate.core;

import java.nio.ByteBuffer;

public final class CommUtil
{
    private CommUtil()
    {
    }

    public static byte[] intToBytes(int value)
    {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static int bytesToInt(byte[] bytes)
    {
        return ByteBuffer.wrap(bytes, 0, 4).getInt();
    }
}
