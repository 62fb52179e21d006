/*
 * Stand-in for the messaging framework's ASN.1 types: SEQUENCE { procType INTEGER, procHandle INTEGER }.
 */
package com.huawei.communicate.asn1;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

public class AsnFrameProcID implements FStruct
{
    public int procType;

    public int procHandle;

    public void serialize(Encoder enc) throws FStruException
    {
        int seq_nr = enc.serializeSequence();
        enc.serializeInteger(procType);
        enc.serializeInteger(procHandle);
        enc.finishedBy(seq_nr);
    }

    public void deserialize(Decoder dec) throws FStruException
    {
        int seq_nr = dec.deserializeSequence();
        procType = dec.deserializeIntegerAsInt();
        procHandle = dec.deserializeIntegerAsInt();
        dec.finishedBy(seq_nr);
    }
}
