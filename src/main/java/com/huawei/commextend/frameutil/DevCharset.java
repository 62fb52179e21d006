/*
 * Converts strings between utf-8, the fixed charset of the management side, and the charset
 * configured for each device, and pushes device charset changes to another process. nmsToNE and
 * neToNMS look up the device charset in DevCharsetCode. They then either copy the text unchanged
 * or pass the conversion to DevCharsetCode.codeSetConvert in the matching direction.
 * updateDevCharset sends one update request per device and writes the new charset into the
 * DevCharsetCode cache only after that device's request succeeds, so the cache follows confirmed
 * updates.
 */
package com.huawei.commextend.frameutil;

import com.huawei.commextend.frameutil.asn.AsnEmsIfUpdateDevReq;
import com.huawei.commextend.frameutil.asn.AsnTopoRespMsg;
import com.huawei.commextend.frameutil.impl.DevCharsetCode;
import com.huawei.communicate.core.ConnectManager;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * 实现对NE的CodeSet字符集支持
 * 对于Telnet/SNMP接口的操作，对设备进行消息收发之前，
 * 需要将自服务端程序使用的字符集编码统一转换为NE使用的字符集编码； 
 * 对于设备上报的消息，接收后，需要将NE上的字符集编码转换为自服务端程序使用的字符集编码
 *  
 */
public final class DevCharset
{
    /**
     * Compared with String.equals, so only the exact lower-case text "utf-8" counts as the same
     * charset; any other spelling goes through codeSetConvert.
     */
    static final String DEFAULT_NM_CHARSET= "utf-8" ;
    /**CharsetCmd的cmdcode*/
    static final int CHARSET_CMD_UPDATE = 0x13;
    
    private static final Logger logger = LoggerFactory.getLogger(DevCharset.class);
    /**
     * The zero response code, compared with equals because iReturnCode is a BigInteger.
     */
    private static final BigInteger RSP_RETURN = BigInteger.valueOf(0);
    private DevCharset()
    {
    }
    /**
     * 将从NMS发往NE的消息，转换为NE使用的字符集编码。 <br/>
     * 只支持单向转换：将utf-8的原始数据转换为NE使用的字符集编码。如：gbk
     * @param iDevID 设备标识
     * @param src 被转换的字符串
     * @param dst 转换后的字符串
     * @return 0:成功，非0:失败
     */
    public static int nmsToNE(int iDevID, String src, StringBuilder dst)
    {
        // dst is only appended to, so any text already in it stays in front of the result.
        int iRet = 0;
        String devCharset = DevCharsetCode.getCharset(iDevID);
        if (DEFAULT_NM_CHARSET.equals(devCharset))
        {
            logger.info("[NMSToNE] nm is as same as dev, devCharset= " + devCharset + ", iDevID=" + iDevID);
            dst.append(src);
            return iRet;
        }
        // The source and target charsets are in NMS-to-device order here; neToNMS passes the same
        // two the other way round.
        iRet = DevCharsetCode.codeSetConvert(DEFAULT_NM_CHARSET,devCharset, src, dst);
        if (0 != iRet)
        {
            logger.info("[NMSToNE] iMAPCodeSetConvert failure, iDevID=" + iDevID + ",devCharset=" + devCharset + ",iRet=" + iRet);
        }
        return iRet;
    }
    
    /**
     * 将从NE发来的消息，转换为NMS使用的字符集编码。<br/>
     * 只支持单向转换：将NE字符串转换为utf-8数据
     * @param iDevID 设备标识
     * @param src 被转换的字符串
     * @param dst 转换后的字符串
     * @return 0:成功，非0:失败
     */
    public static int neToNMS(int iDevID, String src, StringBuilder dst)
    {
        int iRet = 0;
        String devCharset = DevCharsetCode.getCharset(iDevID);
        if (DEFAULT_NM_CHARSET.equals(devCharset))
        {
            logger.info("[NEToNMS] dev is as same as nms, devCharset= " + devCharset + ", iDevID=" + iDevID);
            dst.append(src);
            return iRet;
        }        
        iRet = DevCharsetCode.codeSetConvert(devCharset,DEFAULT_NM_CHARSET, src, dst);
        if (0 != iRet)
        {
            logger.info("[NEToNMS] iMAPCodeSetConvert failure, iDevID=" + iDevID + ",devCharset=" + devCharset + ",iRet=" + iRet);
        }
        return iRet;
    }
    
    /**
     * 单个修改设备字符集
     * @param iDevID 设备ID
     * @param strCharset 字符集名称
     * @return int 更新结果
     */
    public static int updateDevCharset(int iDevID, String strCharset)
    {
        // The key is the boxed device ID and the value is the charset, the same shape that the map
        // overload casts each entry to.
        Map mapCharset = new HashMap();
        mapCharset.put(iDevID, strCharset);
        return updateDevCharset(mapCharset);
    }
    
    /**
     * 修改设备的字符集，接收消息后，应该在修改更新数据库后对字符集code进行更新
     * @param mapDevCharset 参数列表，key为dev id
     * @return 更新结果
     */
    public static int updateDevCharset(Map mapDevCharset)
    {
        int TE_SUCCEED = 0;
        int iResult = TE_SUCCEED;
        
        // One header, one request and one response object are shared by all loop iterations; each
        // entry overwrites iDevID and strCodeSet before its send.
        MSGHead msgHead = MSGHeadBuilder.createMSGHead(CHARSET_CMD_UPDATE);

        msgHead.receiverProcID = '3';
        msgHead.receiverProcHandle = 0;
        msgHead.receiverModule = 1;
        
        AsnEmsIfUpdateDevReq oReq = new AsnEmsIfUpdateDevReq();
        AsnTopoRespMsg oRsp = new AsnTopoRespMsg();
        
        Iterator iter = mapDevCharset.entrySet().iterator();
        int devID = 0;
        // Sends one request per map entry. A failed send or non-zero iReturnCode is logged and
        // that device's cache entry is left as it was; the loop goes on.
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            // Keys must be Integer and values String, or these casts throw ClassCastException;
            // strCodeSet holds the charset name encoded with the platform default charset.
            oReq.iDevID = BigInteger.valueOf((Integer) key);
            oReq.strCodeSet = ((String) entry.getValue()).getBytes();
            
            ProcessInfo info = ConnectManager.getDefaultProcessInfo();
            int iRet = MsgProxy.getProxyService(info).sendMessage(msgHead, oReq, oRsp);
            
            if (TE_SUCCEED != iRet || !RSP_RETURN.equals(oRsp.iReturnCode))
            {
                logger.error("[UpdateDevCharset] SynSendMsg failure, iRet = " + iRet
                                             + "returnCode = " + oRsp.iReturnCode);
                // A failed send reports the proxy's return code; a delivered request with a
                // non-zero reply reports that reply code instead. With two devices, where the
                // first send returns 5 and the second succeeds, the result is 5.
                iResult = (TE_SUCCEED != iRet) ? iRet : oRsp.iReturnCode.intValue();
                continue;
            }
            
            // This success path is the only place the cache is written, after the remote side has
            // accepted the update.
            devID = (Integer) key;
            // 执行数据库更新后，同时更新缓存
            DevCharsetCode.updateCharset(devID, mapDevCharset.get(key).toString());
        }
        // The result is 0 when every device was updated, otherwise the code of the last failure.
        return iResult;
    }
}
