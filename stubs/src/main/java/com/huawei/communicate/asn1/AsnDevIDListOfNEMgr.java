/*
 * Stand-in for the messaging framework's ASN.1 types:
 * SEQUENCE { srcProcID AsnFrameProcID, snkProcID AsnFrameProcID, devIDList SEQUENCE OF INTEGER }.
 */
package com.huawei.communicate.asn1;

import java.math.BigInteger;
import java.util.Vector;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

public class AsnDevIDListOfNEMgr implements FStruct
{
    public AsnFrameProcID srcProcID = new AsnFrameProcID();

    public AsnFrameProcID snkProcID = new AsnFrameProcID();

    public Vector<BigInteger> devIDList = new Vector<BigInteger>();

    public void serialize(Encoder enc) throws FStruException
    {
        int seq_nr = enc.serializeSequence();
        srcProcID.serialize(enc);
        snkProcID.serialize(enc);
        int seq_of_nr = enc.serializeSequenceOf();
        for (BigInteger devID : devIDList)
        {
            enc.serializeInteger(devID);
        }
        enc.finishedBy(seq_of_nr);
        enc.finishedBy(seq_nr);
    }

    public void deserialize(Decoder dec) throws FStruException
    {
        int seq_nr = dec.deserializeSequence();
        srcProcID.deserialize(dec);
        snkProcID.deserialize(dec);
        int seq_of_nr = dec.deserializeSequenceOf();
        while (!dec.finishedBy(seq_of_nr))
        {
            devIDList.add(dec.deserializeInteger());
        }
        dec.finishedBy(seq_nr);
    }
}
