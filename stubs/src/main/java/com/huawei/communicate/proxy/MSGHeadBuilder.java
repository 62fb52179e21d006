/*
 * Stand-in for the messaging framework of the management system: builds message heads.
 */
package com.huawei.communicate.proxy;

import com.huawei.communicate.core.Configuration;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.info.ProcessInfo;

public final class MSGHeadBuilder
{
    private MSGHeadBuilder()
    {
    }

    /** a head whose sender is the process's default identity */
    public static MSGHead createMSGHead(int cmdCode)
    {
        MSGHead head = new MSGHead();
        head.cmdCode = cmdCode;
        ProcessInfo self = Configuration.getInstance().getDefaultProcessInfo();
        if (null != self)
        {
            head.senderProcID = self.getProcID();
            head.senderProcHandle = self.getProcHandle();
        }
        return head;
    }

    public static MSGHead buildMSGHead(int cmdCode, ProcessInfo receiver)
    {
        return buildMSGHead(cmdCode, receiver, (byte)0, '\0');
    }

    public static MSGHead buildMSGHead(int cmdCode, ProcessInfo receiver, byte module, char cmdHandle)
    {
        MSGHead head = createMSGHead(cmdCode);
        head.receiverProcID = receiver.getProcID();
        head.receiverProcHandle = receiver.getProcHandle();
        head.receiverModule = module;
        head.cmdHandle = cmdHandle;
        return head;
    }

    /** swaps the ends of a request; the response reaches the call that waits for it */
    public static MSGHead convertToResoponseMSGHead(MSGHead req)
    {
        MSGHead head = req.copy();
        head.senderProcID = req.receiverProcID;
        head.senderProcHandle = req.receiverProcHandle;
        head.senderModule = req.receiverModule;
        head.senderCmdHandle = req.cmdHandle;
        head.receiverProcID = req.senderProcID;
        head.receiverProcHandle = req.senderProcHandle;
        head.receiverModule = req.senderModule;
        head.cmdHandle = req.senderCmdHandle;
        head.errCode = 0;
        head.response = true;
        return head;
    }
}
