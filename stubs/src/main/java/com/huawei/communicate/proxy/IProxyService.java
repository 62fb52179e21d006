/*
 * Stand-in for the messaging framework of the management system: what a process may do on the
 * message bus.
 */
package com.huawei.communicate.proxy;

import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.util.receive.ILiteReceiver;

import net.commustru.fstru.FStruct;

public interface IProxyService
{
    void addMessageListener(int cmdCode, ILiteReceiver receiver);

    int sendMessage(MSGHead head, FStruct req, FStruct rsp);

    int sendMessage(MSGHead head, FStruct req, FStruct rsp, int timeout);

    int sendAsyncMessage(MSGHead head, FStruct req, ILiteReceiver callback);

    int sendBroadcastMessage(MSGHead head, FStruct req);

    int sendResponseMessage(MSGHead head, FStruct rsp);

    int sendResponseMessage(MSGHead head, FStruct rsp, int timeout);
}
