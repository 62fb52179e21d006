/*
 * Stand-in for the messaging framework's ASN.1 types:
 * SEQUENCE { procType INTEGER, cMoudlelist SEQUENCE OF OCTET STRING }.
 */
package com.huawei.communicate.asn1;

import java.util.Vector;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

public class AsnProcMoudleNode implements FStruct
{
    public int procType;

    public Vector<byte[]> cMoudlelist = new Vector<byte[]>();

    public void serialize(Encoder enc) throws FStruException
    {
        int seq_nr = enc.serializeSequence();
        enc.serializeInteger(procType);
        int seq_of_nr = enc.serializeSequenceOf();
        for (byte[] item : cMoudlelist)
        {
            enc.serializeOctetString(item);
        }
        enc.finishedBy(seq_of_nr);
        enc.finishedBy(seq_nr);
    }

    public void deserialize(Decoder dec) throws FStruException
    {
        int seq_nr = dec.deserializeSequence();
        procType = dec.deserializeIntegerAsInt();
        int seq_of_nr = dec.deserializeSequenceOf();
        while (!dec.finishedBy(seq_of_nr))
        {
            cMoudlelist.add(dec.deserializeOctetString());
        }
        dec.finishedBy(seq_nr);
    }
}
