/*
 * Stand-in for the messaging framework of the management system: a listener that hands each
 * message to processMessage.
 */
package com.huawei.communicate.util.receive;

import com.huawei.communicate.core.MSGPacketExt;

public abstract class AbstractLiteReceiver implements ILiteReceiver
{
    protected abstract void processMessage(MSGPacketExt packet);

    public boolean receiveMessage(MSGPacketExt msg)
    {
        processMessage(msg);
        return true;
    }

    public void timeout(int cmdCode, Character cmdHandle)
    {
    }
}
