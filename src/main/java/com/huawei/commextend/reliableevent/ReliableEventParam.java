/*
 * Keeps an event's content as an owned byte copy of its ASN.1 encoding, together with its length,
 * tunnel ID and event state. Content comes either from a raw buffer copied in the constructor or
 * from an FStruct encoded by setAsnEvent. getAsnEvent decodes it back into a caller's FStruct, and
 * getPContext hands out a copy. Methods return 0 on success and an EventConstants error code
 * otherwise.
 */
package com.huawei.commextend.reliableevent;

import com.huawei.communicate.util.asn.AsnCoder;

import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

import org.slf4j.LoggerFactory;

public class ReliableEventParam 
{
	private byte[] pContext;
	private int length;
	private int tunnelID;
	private int evtState;
	
	public ReliableEventParam()
	{
		pContext = null;
		length = 0;
		tunnelID = 0;
		evtState = 0;
	}
	
	public ReliableEventParam(byte[] pBuf, int len, int tunnelID, int evtState)
	{
		// A null buffer or a zero len leaves the content null and length 0; a len above
		// pBuf.length makes arraycopy throw.
		if (null != pBuf && len != 0)
		{
			this.length = len;
			this.pContext = new byte[len];
			System.arraycopy(pBuf, 0, this.pContext, 0, len);
		}
		this.tunnelID  = tunnelID;
		this.evtState = evtState;
	}
	
	/**
	 * 构造函数
	 * 使用FStruct对象初始化
	 * @param event，消息对象
	 */
	public ReliableEventParam(FStruct event)
	{
        // The status of setAsnEvent is discarded, so a failed encode leaves an object with no
        // content, and tunnelID and evtState stay 0 either way.
        setAsnEvent(event);
	}
	
    /**
     * 将消息对象编码成ASN.1码流并保存
     * 
     * @param event，消息对象
     * @return 0:正常
     *         otherwise:编码失败
     */
    public int setAsnEvent(FStruct event)
    {
        // 已有内容时先清空
        if (null != pContext && pContext.length > 0)
        {
            pContext = null;
            length = 0;
        }

        byte[] pBuffer;
        
        int lBufLength;
        
        try
        {
            pBuffer = AsnCoder.serialize(event);
        }
        catch (FStruException e)
        {
            LoggerFactory.getLogger(ReliableEventParam.class).error("Encode ASN1MSG Fail.", e);
            return EventConstants.ERR_ENCODE_ASN1MSG;
        }
        
        // An empty encoding also counts as failure; in both failure cases any earlier content was
        // already cleared above.
        if (null == pBuffer || pBuffer.length <= 0)
        {
            return EventConstants.ERR_ENCODE_ASN1MSG;
        }
        
        // 保存内容 
        lBufLength = pBuffer.length;
        pContext = new byte[lBufLength];
        
        System.arraycopy(pBuffer, 0, pContext, 0, lBufLength);
        
        length = lBufLength;

        return 0;
    }
    
    /**
     * 从ASN.1码流中解码出消息内容
     * 
     * @param event，保存解码结果的对象
     * @return 0:正常
     *         otherwise:解码失败
     */
    public int getAsnEvent(FStruct event)
    {
        // ASN.1消息解码
        if (AsnCoder.deserialize(pContext, event))
        {
            return 0;
        }
        return EventConstants.ERR_DECODE_ASN1MSG;     
    }

    /**
     * 获取私有数据pContext的副本
     * 
     * @return 私有数据pContext
     */
	public byte[] getPContext() 
	{
		if (null == pContext)
		{
			return null;
		}
		byte[] result = new byte[pContext.length];
		System.arraycopy(pContext, 0, result, 0, pContext.length);
		return result;
	}

    /**
     * 获取私有数据tunnelID
     * 
     * @return 私有数据tunnelID
     */
	public int getTunnelID() 
	{
		return tunnelID;
	}

    /**
     * 获取私有数据evtState
     * 
     * @return 私有数据evtState
     */
	public int getEvtState() 
	{
		return evtState;
	}

    /**
     * 获取私有数据length
     * 
     * @return 私有数据length
     */
	public int getLength() 
	{
		return length;
	}

	
}
