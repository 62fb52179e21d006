/*
 * Sends port-trunk ACL commands for one network element to process FRAME_PROCID_DAM and returns
 * its result code. addACLNeRule and delACLNeRule build the same request, with the IP and an
 * optional port list as bytes. They differ only in the command code, and both block on sendMessage
 * through the default proxy service. A transport failure returns -1; otherwise the response's
 * result field is returned as an int.
 */
package com.huawei.commextend.frameutil;

import com.huawei.commextend.frameutil.asn.AsnPortTrunkReq;
import com.huawei.commextend.frameutil.asn.AsnPortTrunkRsp;
import com.huawei.communicate.core.Configuration;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortTrunkUtil
{
    private static final char FRAME_PROCID_DAM = 3000;

    // 增加对含有ACL禁用ARP功能的NE访问规则
    private static int FRAME_CMD_PORTTRUNK_ADD_ACL = 4193203;
    
    // 解除对关闭arp协议的端口禁用的规则
    private static int FRAMECMD_PORTTRUNK_DEL_ACL = 4193204;
    
	private static final Logger log = LoggerFactory.getLogger(PortTrunkUtil.class);
	
	/**
	 * No instances; all members are static.
	 */
	private PortTrunkUtil() {}
	
	/**
     * 添加端口禁用arp的访问规则，并且禁用端口arp请求
     * 
     * @param addr
     *            IP地址
     * @param portlist
     *            端口号列表（"1/1/1,2/2/1"）
     * @return 返回0表示成功，-1表示发送消息失败，其他为响应中的错误码
     */
    public static int addACLNeRule(String addr, String portlist)
    {
        // The command code selects adding the rule; the rest of the request matches delACLNeRule.
        MSGHead msgHead = MSGHeadBuilder.createMSGHead(FRAME_CMD_PORTTRUNK_ADD_ACL);
        msgHead.receiverProcID = FRAME_PROCID_DAM;
        msgHead.receiverProcHandle = 0;

        AsnPortTrunkReq req = new AsnPortTrunkReq();
        req.ip = addr.getBytes();
        // A null port list leaves req.portList at its default, while a null addr throws on
        // getBytes.
        if (portlist != null)
        {
            req.portList = portlist.getBytes();
        }

        AsnPortTrunkRsp rsp = new AsnPortTrunkRsp();
        IProxyService proxyService = MsgProxy.getProxyService(Configuration.getInstance()
                .getDefaultProcessInfo());
        int retcode = proxyService.sendMessage(msgHead, req, rsp);

        if (0 != retcode)
        {
            log.error("addACLNeRule send message fail, msg code is " + retcode);
            // -1 marks a failed exchange; the response is not read in that case.
            return -1;
        }

        // rsp.result is narrowed with intValue, so only an int-sized value reaches the caller.
        return rsp.result.intValue();
    }
    
    /**
     * 删除所有禁用arp的目标ip的规则，并且打开所有端口arp
     * @param addr ip地址
     * @param portlist 端口号列表（"1/1/1,2/2/1"）
     * @return 0 操作成功
     *         -1 发送消息失败
     *         其他为响应中的错误码
     */
    public static int delACLNeRule(String addr, String portlist)
    {
        // Same exchange as addACLNeRule with the delete command code; return values follow the
        // same rules.
        MSGHead msgHead = MSGHeadBuilder.createMSGHead(FRAMECMD_PORTTRUNK_DEL_ACL);
        msgHead.receiverProcID = FRAME_PROCID_DAM;
        msgHead.receiverProcHandle = 0;

        AsnPortTrunkReq req = new AsnPortTrunkReq();
        req.ip = addr.getBytes();
        if (portlist != null)
        {
            req.portList = portlist.getBytes();
        }
        AsnPortTrunkRsp rsp = new AsnPortTrunkRsp();
        IProxyService proxyService =
                MsgProxy.getProxyService(Configuration.getInstance().getDefaultProcessInfo());
        int retcode = proxyService.sendMessage(msgHead, req, rsp);

        if (0 != retcode)
        {
            log.error("delACLNeRule send message fail, msg code is " + retcode);
            return -1;
        }

        return rsp.result.intValue();
    }
}
