/*
 * Stand-in for the messaging framework of the management system: ASN.1 (BER) bytes of a message
 * and back.
 */
package com.huawei.communicate.util.asn;

import com.huawei.communicate.core.MSGPacketExt;

import net.commustru.fstru.FStruDecoder;
import net.commustru.fstru.FStruEncoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

public final class AsnCoder
{
    private AsnCoder()
    {
    }

    public static byte[] serialize(FStruct asn) throws FStruException
    {
        if (null == asn)
        {
            throw new FStruException("nothing to encode");
        }
        FStruEncoder enc = new FStruEncoder();
        asn.serialize(enc);
        enc.finish();
        return enc.toByteArray();
    }

    /** false when the bytes are missing or do not decode into asn */
    public static boolean deserialize(byte[] data, FStruct asn)
    {
        if (null == data || null == asn)
        {
            return false;
        }
        try
        {
            asn.deserialize(new FStruDecoder(data));
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static boolean deserialize(MSGPacketExt packet, FStruct asn)
    {
        return null != packet && deserialize(packet.getData(), asn);
    }
}
