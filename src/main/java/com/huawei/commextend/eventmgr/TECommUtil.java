/*
 * Provides helpers for encoding and decoding FStruct objects with FStruEncoder and FStruDecoder
 * and for building response packets. Unlike EventMessgeUtil, getASNData and decode treat the whole
 * byte array as the struct, with no 18-byte header.
 */
package com.huawei.commextend.eventmgr;

import com.huawei.communicate.core.MSGPacketExt;
import com.huawei.communicate.proxy.MSGHeadBuilder;

import net.commustru.fstru.FStruDecoder;
import net.commustru.fstru.FStruEncoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能详细描述: 事件通讯公共类
 * 
 */
public final class TECommUtil
{
    
    /**
     * Logs under the EventUtil class name, so these messages appear together with EventUtil's.
     */
    private static final Logger logger = LoggerFactory.getLogger(EventUtil.class);
    
    /**
     * 私有构造函数
     */
    private TECommUtil()
    {
        super();
    }
    
    /**
     * 功能描述: 从msgPack中获取ASN结构体数据
     * 
     * @param dataPackage
     * @param asnData
     * @return
     */
    public static boolean getASNData(MSGPacketExt dataPackage, FStruct asnData)
    {
        // A null packet gives false; a null target struct throws inside the try and also gives
        // false.
        if (null == dataPackage)
        {
            return false;
        }
        try
        {
            byte[] bytes = dataPackage.getData();
            FStruDecoder dec = new FStruDecoder(bytes);
            asnData.deserialize(dec);
            return true;
        }
        catch (Exception ex)
        {
            logger.error("getASNData is error: " + ex);
            return false;
        }
    }
    
    /**
     * 将ASN转为ByteArray
     * 
     * @param asn 待转换的asn对象
     * @return asn对应的ByteArray
     */
    public static byte[] encode(FStruct asn)
    {
        // Returns null both for null input and for an encoding error, so callers cannot tell the
        // two apart.
        if (null == asn)
        {
            return null;
        }
        
        FStruEncoder enc = new FStruEncoder();
        try
        {
            asn.serialize(enc);
            enc.finish();
            
            return enc.toByteArray();
        }
        catch (FStruException e)
        {
            logger.error("TECommUtil encode is error: " + e);
        }
        return null;
    }
    
    /**
     * 将ByteArray转换为ASN
     * 
     * @param asnStream 来自对端的字节流
     * @param asn
     * @return 是否解码成功
     */
    public static boolean decode(byte[] asnStream, FStruct asn)
    {
        // A null stream or target, or a decode error, gives false; the error is also logged.
        if (null == asnStream || null == asn)
        {
            return false;
        }
        
        FStruDecoder dec = new FStruDecoder(asnStream);
        // Only FStruException is caught here, so other runtime exceptions from decoding reach the
        // caller, unlike in getASNData.
        try
        {
            asn.deserialize(dec);
        }
        catch (FStruException e)
        {
            logger.error("TECommUtil decode is error: " + e);
            return false;
        }
        return true;
    }
    
    /**
     * 功能描述: 构造请求reqMsg的响应消息，消息体为buf。
     * 
     * @param reqMsg 请求数据
     * @param buf 结果
     * @return
     */
    public static MSGPacketExt createRspMsg(MSGPacketExt reqMsg, byte[] buf)
    {
        if (null == reqMsg)
        {
            return null;
        }
        // The body buf is passed to the new packet as given.
        return new MSGPacketExt(MSGHeadBuilder.convertToResoponseMSGHead(reqMsg.mheader), buf);
    }
    
}
