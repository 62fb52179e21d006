/*
 * Converts byte arrays to and from hex strings of two characters per byte. Both directions use the
 * same digit table, so encoding a byte array and decoding the result gives back the original
 * bytes.
 */
package com.huawei.commextend.frameutil;

/**
 * 字符串工具类
 */
public final class StrUtil
{
    private static final String HEX_DIGITS = "0123456789abcdef";
    
    private StrUtil()
    {
    }
    
    /**
     * 字节数组转为十六进制字符串，每字节两位小写字符
     * 
     * @param bytes 字节数组
     * @return 十六进制字符串
     */
    public static String byteArrayToHexString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            // The mask is needed because >> sign-extends: byte 0xFF is -1, -1 >> 4 is still -1,
            // and & 0x0F turns it into 15, giving 'f'.
            sb.append(HEX_DIGITS.charAt((bytes[i] >> 4) & 0x0F));
            sb.append(HEX_DIGITS.charAt(bytes[i] & 0x0F));
        }
        return sb.toString();
    }
    
    /**
     * 十六进制字符串转为字节数组，大小写均可
     * 
     * @param hexStr 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexStringToByteArray(String hexStr)
    {
        // 长度为奇数或含非十六进制字符时抛出IllegalArgumentException（或其子类NumberFormatException）
        if (hexStr.length() % 2 != 0)
        {
            throw new IllegalArgumentException("odd length of hex string: " + hexStr.length());
        }
        // An empty string gives an empty array.
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++)
        {
            // Lowercasing lets "A3" decode like "a3"; indexOf gives -1 for any character outside
            // the table.
            int high = HEX_DIGITS.indexOf(Character.toLowerCase(hexStr.charAt(2 * i)));
            int low = HEX_DIGITS.indexOf(Character.toLowerCase(hexStr.charAt(2 * i + 1)));
            if (high < 0 || low < 0)
            {
                throw new NumberFormatException("not a hex string at " + (2 * i));
            }
            // For "a3", high is 10 and low is 3, so (10 << 4) | 3 = 163, stored as byte -93.
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }
}
