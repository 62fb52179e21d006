/*
 * Stand-in for the messaging framework of the management system: a listener of one command code.
 */
package com.huawei.communicate.util.receive;

import com.huawei.communicate.core.MSGPacketExt;

public interface ILiteReceiver
{
    boolean receiveMessage(MSGPacketExt msg);

    void timeout(int cmdCode, Character cmdHandle);
}
