/*
 * Handles the command FRAMECMDCODE_GET_HOST_NAME by writing the local host name into the response
 * with a zero result; the request carries no data.
 */
package com.huawei.commextend.frameutil;

import com.huawei.commextend.frameutil.asn.AsnGetHostInfoRsp;
import com.huawei.commextend.frameutil.asn.AsnNullReq;
import com.huawei.commextend.taskmgr.Task;
import com.huawei.commextend.taskmgr.TaskDes;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NemgrStateEventTask
{
    public final static int FRAMECMDCODE_GET_HOST_NAME = 0x100001;
    
    @TaskDes(taskmgrID = 0, cmdCode = FRAMECMDCODE_GET_HOST_NAME)
    public void onReceiveSteteEvent(AsnNullReq pReq,
            AsnGetHostInfoRsp rsp,
            Task task) throws UnknownHostException
    {
        // If the local host cannot be resolved, UnknownHostException leaves the method and rsp is
        // not filled.
        InetAddress addr = InetAddress.getLocalHost();
        String hostname = addr.getHostName();
        
        rsp.result = BigInteger.ZERO;
        // Encoded with the platform default charset.
        rsp.hostName = hostname.getBytes();
    }
}
