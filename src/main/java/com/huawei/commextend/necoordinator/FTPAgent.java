/*
 * Looks up the FTP or SFTP server assigned to a network element with one synchronous request over
 * the message proxy, and copies the reply into an FTPSvcInfo that the caller supplies. The two
 * public methods differ only in the service-type string they pass to getFtpInfoFromMC. That method
 * builds the header, packs two name/value pairs, sends them and reads the reply fields by
 * position. One proxy service, resolved at class load from the default process info, is shared by
 * every call.
 */
package com.huawei.commextend.necoordinator;

import com.huawei.communicate.asn1.AsnNameList;
import com.huawei.communicate.asn1.AsnNameValue;
import com.huawei.communicate.core.Configuration;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FTPAgent{

    /** 优盾服务进程ID */
    private static final char FRAME_PROCID_DAM = 3000;

    private static final int CMDCODE_GETFTPINFOBYNEIP = 4193197;

    /** 普通的FTP服务 */
    private static final String FTPTYPE_FTP = "1";

    /** 安全的SFTP服务 */
    private static final String FTPTYPE_SFTP = "2";
    
    private static final int FTPERR_SUCCESS = 0;
    
    /**
     * Returned before any message is sent when neIP is null or empty.
     */
    private static final int FTPERR_PARAISNULL = -1;
    
    /** 存放获取FTP信息的SP执行结果 */
    private static final int RESULT_POS = 0;

    /** 存放用户名 */
    private static final int USER_POS = 1;

    
    private static IProxyService proxyService = MsgProxy
        .getProxyService(Configuration.getInstance()
            .getDefaultProcessInfo());
    
    private static final Logger log = LoggerFactory.getLogger(FTPAgent.class);
    
    /**
     * 私有化该类的构造方法
     */
    private FTPAgent(){
    }
    
    /**
     * 根据不同环境规格查询网元归属的FTP服务器信息
     * @param info FTP服务器信息
     * @param neIP 网元的IP地址
     * @return 操作结果
     */
    public static int getFTPSvcByNEIP(FTPSvcInfo info, String neIP){
        return getFtpInfoFromMC(info, neIP, FTPTYPE_FTP);
    }
    
    public static int getSFTPSvcByNEIP(FTPSvcInfo info, String neIP){
        return getFtpInfoFromMC(info, neIP, FTPTYPE_SFTP);
    }
    
    /**
     * Returns FTPERR_PARAISNULL for a missing address, sendMessage's nonzero code, or the reply's
     * nonzero result code. info is written only when all of these are zero, so on any error it
     * keeps its earlier contents.
     */
    private static int getFtpInfoFromMC(FTPSvcInfo info, String neIP, String ftpType){
        if(null == neIP || neIP.isEmpty()){
            log.error("neIP is null");
            return FTPERR_PARAISNULL;
        }
        /*组包*/
        MSGHead msgHead = MSGHeadBuilder.createMSGHead(CMDCODE_GETFTPINFOBYNEIP);
        msgHead.receiverProcID = FRAME_PROCID_DAM;
        msgHead.receiverProcHandle = 0;
        msgHead.receiverModule = 0;

        AsnNameList req = new AsnNameList();
        // ftpType is "1" for FTP or "2" for SFTP, chosen by the public caller.
        req.add(getAsnNameValue("ftptype", ftpType));
        req.add(getAsnNameValue("neip", neIP));

        AsnNameList rsp = new AsnNameList();
        int retcode = proxyService.sendMessage(msgHead, req, rsp);
        if (retcode != 0){
            return retcode;
        }
        /*解析返回值*/
        int resultCode = Integer.parseInt(new String(getAsnValue(rsp,
                                                                RESULT_POS)));
        if(resultCode != FTPERR_SUCCESS){
            return resultCode;
        }
        
        // Fields 1 to 7 are read by fixed position: user, password, path, IP address, location,
        // port and state. The password stays as raw bytes and the last three are parsed as decimal
        // integers.
        info.user = new String(getAsnValue(rsp, USER_POS));
        info.password = getAsnValue(rsp, 2);
        info.path = new String(getAsnValue(rsp, 3));
        info.ipAddress = new String(getAsnValue(rsp, 4));
        info.location = Integer.parseInt(new String(getAsnValue(rsp, 5)));
        info.port = Integer.parseInt(new String(getAsnValue(rsp, 6)));
        info.state = Integer.parseInt(new String(getAsnValue(rsp, 7)));
    
        return FTPERR_SUCCESS;
    }
    
    /**
     * 将name-value的对应关系打包到ASN.1协议中去 
     * @param name 名称
     * @param value 值
     * @return 打包后的AsnNameValue
     */
    static AsnNameValue getAsnNameValue(String name, String value){
        AsnNameValue asn = new AsnNameValue();

        asn.name = name.getBytes();
        asn.value = value.getBytes();

        return asn;
    }
    
    
    /**
     * 从asn中获取序号为pos的数据
     * @param rsp AsnNameList
     * @param pos 数据在asn中的位置
     * @return 转换后的byte数组
     */
    private static byte[] getAsnValue(AsnNameList rsp, int pos){
        AsnNameValue item = (AsnNameValue) rsp.get(pos);
        return item.value;
    }
}
