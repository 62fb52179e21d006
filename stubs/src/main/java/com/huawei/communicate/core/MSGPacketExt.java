/*
 * Stand-in for the messaging framework of the management system: a bus message, its head and
 * its ASN.1 (BER) bytes.
 */
package com.huawei.communicate.core;

public class MSGPacketExt
{
    public MSGHead mheader;

    private byte[] data;

    public MSGPacketExt(MSGHead head, byte[] data)
    {
        this.mheader = head;
        this.data = null == data ? new byte[0] : data;
    }

    public byte[] getData()
    {
        return data;
    }

    public int getCmdCode()
    {
        return mheader.cmdCode;
    }

    @Override
    public String toString()
    {
        return "MSGPacketExt(" + mheader + ",length=" + data.length + ")";
    }
}
