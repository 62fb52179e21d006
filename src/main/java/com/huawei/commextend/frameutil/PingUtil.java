/*
 * Asks process FRAME_PROCID_MC to ping a list of addresses and returns those it reports reachable.
 * The request reuses AsnProcMoudleNode: procType carries the timeout and cMoudlelist the address
 * bytes. The response uses the same fields for a result code and the reachable addresses. Any
 * failure yields an empty list rather than an exception.
 */
package com.huawei.commextend.frameutil;

import com.huawei.communicate.asn1.AsnProcMoudleNode;
import com.huawei.communicate.core.Configuration;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PingUtil
{
    private final static char FRAME_PROCID_MC = 3001;

    // ping命令码
    private static final int FRAMECMDCODE_DO_PING = 4193201;
    
    private static final Logger log = LoggerFactory.getLogger(PingUtil.class);
    
    public static List<String> ping(String[] ipAdress, int timeOut)
    {
        MSGHead msgHead = MSGHeadBuilder.createMSGHead(FRAMECMDCODE_DO_PING);
        msgHead.receiverProcID = FRAME_PROCID_MC;
        msgHead.receiverProcHandle = 0;
        msgHead.receiverModule = 0;
        
        AsnProcMoudleNode req = new AsnProcMoudleNode();
        // timeOut is passed through unchanged; its unit is set by the receiving process.
        req.procType = timeOut;
     
        for (int i = 0; i < ipAdress.length; i++)
        {
            // Addresses go as default-charset bytes in array order; an empty array still sends a
            // request with an empty list.
            req.cMoudlelist.add(ipAdress[i].getBytes());
        }
        
        AsnProcMoudleNode rsp = new AsnProcMoudleNode();
        IProxyService proxyService = MsgProxy.getProxyService(Configuration.getInstance()
                .getDefaultProcessInfo());
        int retcode = proxyService.sendMessage(msgHead, req, rsp);
        List<String> reachAbles = new ArrayList<String>();
        // A non-zero sendMessage code means the exchange failed; otherwise rsp.procType is
        // checked. Either non-zero code returns an empty list, which looks the same as no address
        // being reachable.
        if (0 != retcode)
        {
            log.error("pingFromMC send message fail, msg code is " + retcode);
            return reachAbles;
        }
        else
        {
            if(0 != rsp.procType)
            {
                log.error("pingFromMC exe fail, fail code is " + rsp.procType);
                return reachAbles;
            }
        }
        
        // 响应列表中为可达的地址
        for (int i = 0; i < rsp.cMoudlelist.size(); i++)
        {
            // Each element is cast to byte[] and decoded with the default charset.
            reachAbles.add(new String((byte[]) rsp.cMoudlelist.get(i)));
        }
        return reachAbles;
    }
    
}
