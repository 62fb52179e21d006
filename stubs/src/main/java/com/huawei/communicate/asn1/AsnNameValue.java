/*
 * Stand-in for the messaging framework's ASN.1 types: SEQUENCE { name OCTET STRING, value OCTET STRING }.
 */
package com.huawei.communicate.asn1;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

public class AsnNameValue implements FStruct
{
    public byte[] name;

    public byte[] value;

    public void serialize(Encoder enc) throws FStruException
    {
        int seq_nr = enc.serializeSequence();
        enc.serializeOctetString(name);
        enc.serializeOctetString(value);
        enc.finishedBy(seq_nr);
    }

    public void deserialize(Decoder dec) throws FStruException
    {
        int seq_nr = dec.deserializeSequence();
        name = dec.deserializeOctetString();
        value = dec.deserializeOctetString();
        dec.finishedBy(seq_nr);
    }
}
