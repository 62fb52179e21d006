/*
 * Stand-in for the messaging framework's ASN.1 types: SEQUENCE OF AsnNameValue.
 */
package com.huawei.communicate.asn1;

import java.util.Vector;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

public class AsnNameList extends Vector<AsnNameValue> implements FStruct
{
    private static final long serialVersionUID = 1L;

    public void serialize(Encoder enc) throws FStruException
    {
        int seq_of_nr = enc.serializeSequenceOf();
        for (AsnNameValue item : this)
        {
            item.serialize(enc);
        }
        enc.finishedBy(seq_of_nr);
    }

    public void deserialize(Decoder dec) throws FStruException
    {
        int seq_of_nr = dec.deserializeSequenceOf();
        while (!dec.finishedBy(seq_of_nr))
        {
            AsnNameValue item = new AsnNameValue();
            item.deserialize(dec);
            add(item);
        }
    }
}
