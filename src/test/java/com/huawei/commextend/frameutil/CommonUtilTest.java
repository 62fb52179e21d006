/*
 * Starts a server process that answers host-name requests, then has a second process ask it over
 * the bus with a request and reply call. The reply must carry result 0 and the local host name.
 */
package com.huawei.commextend.frameutil;

import static org.junit.Assert.assertEquals;

import com.huawei.commextend.frameutil.asn.AsnGetHostInfoRsp;
import com.huawei.commextend.frameutil.asn.AsnNullReq;
import com.huawei.commextend.taskmgr.TaskDispatcherMgr;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import java.net.InetAddress;

import org.junit.Test;

/**
 * Another process asks this process for its host name.
 */
public class CommonUtilTest
{
    @Test
    public void hostNameQueryAnswersThisHostsName() throws Exception
    {
        // Process 311 answers; process 312 below asks.
        ProcessInfo server = new ProcessInfo((char)311, (char)1);
        // The task dispatcher of process 311 is started before the listener is added to it.
        TaskDispatcherMgr.getInstance(server).init("conf/taskmgr.xml");
        CommonUtil.addNEMgrStateListener(server);
        
        AsnGetHostInfoRsp rsp = new AsnGetHostInfoRsp();
        // A blocking send with a timeout of 10; the reply is decoded into rsp.
        int ret = MsgProxy.getProxyService(new ProcessInfo((char)312, (char)1)).sendMessage(
            MSGHeadBuilder.buildMSGHead(NemgrStateEventTask.FRAMECMDCODE_GET_HOST_NAME, server), new AsnNullReq(), rsp, 10);
        
        // A return of 0 means the reply arrived and was decoded.
        assertEquals(0, ret);
        assertEquals(0, rsp.result.intValue());
        // The name must equal what InetAddress reports for this host.
        assertEquals(InetAddress.getLocalHost().getHostName(), new String(rsp.hostName));
    }
}
