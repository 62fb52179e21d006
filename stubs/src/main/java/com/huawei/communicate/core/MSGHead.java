/*
 * Stand-in for the messaging framework of the management system: the head of a bus message.
 * seqNo and response tie a response to the request that waits for it.
 */
package com.huawei.communicate.core;

public class MSGHead implements Cloneable
{
    public int cmdCode;

    public char senderProcID;

    public char senderProcHandle;

    public byte senderModule;

    public char senderCmdHandle;

    public char receiverProcID;

    public char receiverProcHandle;

    public byte receiverModule;

    /** 0: a new task of the receiver */
    public char cmdHandle;

    public int errCode;

    public int seqNo;

    public boolean response;

    public MSGHead copy()
    {
        try
        {
            return (MSGHead)clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString()
    {
        return "MSGHead(cmdCode=" + cmdCode + ",sender=" + (int)senderProcID + "/" + (int)senderProcHandle + "/"
            + senderModule + "/" + (int)senderCmdHandle + ",receiver=" + (int)receiverProcID + "/"
            + (int)receiverProcHandle + "/" + receiverModule + "/" + (int)cmdHandle + ",errCode=" + errCode
            + ",seqNo=" + seqNo + (response ? ",response" : "") + ")";
    }
}
