/*
 * Stand-in for the ASN.1 runtime of the messaging framework: readable text of an OCTET STRING,
 * quoted when it is printable ASCII, else hexadecimal.
 */
package net.commustru.util;

public final class FStruFormat
{
    private FStruFormat()
    {
    }

    public static String convertToString(byte[] value)
    {
        if (null == value)
        {
            return "null";
        }
        boolean printable = true;
        for (byte b : value)
        {
            printable &= b >= 0x20 && b < 0x7F;
        }
        StringBuilder sb = new StringBuilder();
        if (printable)
        {
            return sb.append('"').append(new String(value)).append('"').toString();
        }
        sb.append('\'');
        for (byte b : value)
        {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.append("'H").toString();
    }
}
