/*
 * Builds and reads the event message layout: a 4-byte event ID at offset 0, a 4-byte handler ID at
 * offset 4 and the serialized struct from offset 18. Senders call toByte; receivers call validData
 * first and only then the parse methods, which assume at least 18 bytes and otherwise throw from
 * System.arraycopy.
 */
package com.huawei.commextend.eventmgr;

import com.huawei.communicate.core.CommUtil;
import com.huawei.communicate.util.asn.AsnCoder;

import net.commustru.fstru.FStruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EventMessgeUtil
{
    private static final int EVENTID_LENGTH = 4;
    private static final int EVENTID_BEGINPOS = 0;
    private static final int HANDLERID_BEGINPOS = 4;
    /**
     * Bytes 8 to 17 are never written by toByte, so they stay zero in the new array, and the parse
     * methods skip them.
     */
    private static final int ASNDATA_BEGINPOS = 18;
    
    private static final Logger logger = LoggerFactory.getLogger(EventMessgeUtil.class);
    
    /**
     * 私有构造函数
     */
    private EventMessgeUtil()
    {
        
    }
    
    /**
     * EventMessge转byte[]
     * @param eventID
     * @param handlerID
     * @param eventASN
     * @return 
     */
    public static byte[] toByte(int eventID, int handlerID, FStruct eventASN)
    {
        // Stays null if serialization or copying throws, and that null is returned after the error
        // is logged, so callers must check it.
        byte[] dataBuf = null;
        try
        {
            byte[] asnBuf = AsnCoder.serialize(eventASN);
            // For a 10-byte serialized struct the buffer is 18 + 10 = 28 bytes.
            dataBuf = new byte[ASNDATA_BEGINPOS + asnBuf.length];
            
            byte[] eventIDBytes = CommUtil.intToBytes(eventID);
            System.arraycopy(eventIDBytes, 0, dataBuf, EVENTID_BEGINPOS, EVENTID_LENGTH);
            
            byte[] handlerIDBytes = CommUtil.intToBytes(handlerID);
            System.arraycopy(handlerIDBytes, 0, dataBuf, HANDLERID_BEGINPOS, EVENTID_LENGTH);
            
            System.arraycopy(asnBuf, 0, dataBuf, ASNDATA_BEGINPOS, asnBuf.length);
        }
        catch (Exception e)
        {
            logger.error("EventMessgeUtil toByte is error, eventID :" + eventID + e);
        }
        return dataBuf;
    }
    
    /**
     * 校验数据是否有效
     * @param originData
     * @return 
     */
    public static boolean validData(byte[] originData)
    {
        // An 18-byte message passes with an empty payload; a null array throws rather than
        // returning false.
        if (originData.length < ASNDATA_BEGINPOS)
        {
            return false;
        }
        return true;
    }
    
    /**
     * 解析EventID
     * @param originData
     * @return 
     */
    public static int parseEventID(byte[] originData)
    {
        byte[] bytes = new byte[EVENTID_LENGTH];
        System.arraycopy(originData, EVENTID_BEGINPOS, bytes, 0, EVENTID_LENGTH);
        return CommUtil.bytesToInt(bytes);
    }
    
    /**
     * 解析HandlerID
     * @param originData
     * @return 
     */
    public static int parseHandlerID(byte[] originData)
    {
        byte[] bytes = new byte[EVENTID_LENGTH];
        System.arraycopy(originData, HANDLERID_BEGINPOS, bytes, 0, EVENTID_LENGTH);
        return CommUtil.bytesToInt(bytes);
    }
    
    /**
     * 解析ASN数据
     * @param originData
     * @return 
     */
    public static byte[] parseAsnData(byte[] originData)
    {
        int dataLength = originData.length;
        // For a 28-byte message this copies the last 10 bytes.
        int asnLength = dataLength - ASNDATA_BEGINPOS;
        byte[] asnBuffer = new byte[asnLength];
        System.arraycopy(originData, ASNDATA_BEGINPOS, asnBuffer, 0, asnLength);
        return asnBuffer;
    }
    
}
