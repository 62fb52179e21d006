/*
 * Keeps a process-wide map from device ID to charset name, with utf-8 as the answer for unknown
 * devices. codeSetConvert validates charset names and text and then appends the string unchanged.
 * It does this because a Java String already holds Unicode and needs no byte conversion.
 */
package com.huawei.commextend.frameutil.impl;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设备字符集缓存及字符集转换，没有记录的设备使用utf-8
 */
public final class DevCharsetCode
{
    private static final String DEFAULT_CHARSET = "utf-8";
    
    /** 字符集不被支持 */
    private static final int ERR_UNSUPPORTED_CHARSET = 1;
    
    /** 字符串无法转换为目标字符集 */
    private static final int ERR_CONVERT_FAIL = 2;
    
    private static final Logger logger = LoggerFactory.getLogger(DevCharsetCode.class);
    
    /** key为设备ID，value为字符集名称 */
    private static Map<Integer, String> charsetCache = new ConcurrentHashMap<Integer, String>();
    
    private DevCharsetCode()
    {
    }
    
    /**
     * 获取设备的字符集
     * @param iDevID 设备标识
     * @return 字符集名称，没有记录时为utf-8
     */
    public static String getCharset(int iDevID)
    {
        String charset = charsetCache.get(iDevID);
        return null == charset ? DEFAULT_CHARSET : charset;
    }
    
    /**
     * 更新缓存中设备的字符集
     * @param iDevID 设备标识
     * @param strCharset 字符集名称
     */
    public static void updateCharset(int iDevID, String strCharset)
    {
        // A null strCharset makes ConcurrentHashMap.put throw NullPointerException, so there is no
        // way to store "no charset".
        charsetCache.put(iDevID, strCharset);
    }
    
    /**
     * 将src从fromCharset转换为toCharset，结果追加到dst
     * Java字符串为Unicode，能以toCharset表示的src即为转换结果
     * @return 0:成功，非0:字符集不被支持或字符串无法用目标字符集表示
     */
    public static int codeSetConvert(String fromCharset, String toCharset, String src, StringBuilder dst)
    {
        try
        {
            // Charset.forName throws IllegalCharsetNameException or UnsupportedCharsetException,
            // both subclasses of IllegalArgumentException, and a null name throws
            // IllegalArgumentException; all of these give ERR_UNSUPPORTED_CHARSET below.
            Charset.forName(fromCharset);
            // The null test runs before toCharset is looked up, so a null src returns
            // ERR_CONVERT_FAIL even if toCharset is unsupported. For src "é" and toCharset
            // "US-ASCII", canEncode is false and the result is also 2.
            if (null == src || !Charset.forName(toCharset).newEncoder().canEncode(src))
            {
                return ERR_CONVERT_FAIL;
            }
        }
        catch (IllegalArgumentException e)
        {
            logger.error("codeSetConvert unsupported charset, from=" + fromCharset + ",to=" + toCharset);
            return ERR_UNSUPPORTED_CHARSET;
        }
        // dst is changed only on success; on either error it is left as it was.
        dst.append(src);
        return 0;
    }
}
