/*
 * Pairs a required neIP byte string with an optional serverID integer, encoded as a sequence
 * through the fstru Encoder and Decoder. serialize writes neIP, then writes serverID under an
 * implicit tag built from (2,0) only when it is non-null. deserialize reads neIP, then reads
 * serverID only when the decoder does not report that tagged element as absent.
 * AsnNEIP2ServerIDList encodes a series of these, and print and toString give a readable nested
 * form.
 */
package com.huawei.commextend.necoordinator.asn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;
import net.commustru.util.FStruFormat;

public class AsnNeIP2ServerID implements FStruct{
  public byte[] neIP;

  public BigInteger serverID = null;

  public AsnNeIP2ServerID(){
    super();
  }
  /**
   * neIP is duplicated, while serverID is shared; BigInteger is immutable, so sharing it cannot
   * link the two objects' values.
   */
  public AsnNeIP2ServerID(AsnNeIP2ServerID arg){
    this.neIP = new byte[arg.neIP.length];
    System.arraycopy(arg.neIP, 0, this.neIP, 0, arg.neIP.length);
    if (arg.serverID != null) {
      this.serverID = arg.serverID;
    }
  }

  public void serialize(Encoder enc)  throws FStruException {
    int seq_nr=enc.serializeSequence();
    enc.serializeOctetString(neIP);
    if (serverID != null) {
      // The tag written here must match the one checked in deserialize, or serverID would not be
      // decoded.
      enc.setNextImplicit(Encoder.buildTag(2,0));
      enc.serializeInteger(serverID);
    }
    enc.finishedBy(seq_nr);
  }

  public void deserialize(Decoder dec)  throws FStruException {
    int seq_nr=dec.deserializeSequence();
    neIP=dec.deserializeOctetString();
    // When the decoder reports the optional element as absent, serverID keeps its null default.
    if (!dec.isNextOptional(Decoder.buildTag(2,0))) {
      dec.setNextImplicit(Decoder.buildTag(2,0));
      serverID=dec.deserializeInteger();
    }
    dec.finishedBy(seq_nr);
  }

  public void print(PrintStream os,int indent){
    os.println("{ -- SEQUENCE --");
    for (int ii = 0;ii<indent+2;++ii) os.print(' ');
    os.print("neIP = ");
    os.print(FStruFormat.convertToString(neIP));
    os.println(',');
    if (serverID != null) {
      for (int ii = 0;ii<indent+2;++ii) os.print(' ');
      os.print("serverID = ");
      // BigInteger.toString prints the value in decimal.
      os.print(serverID.toString());
      os.println();
    }
    for (int ii = 0;ii<indent;++ii) os.print(' ');
    os.print('}');
  } // print(os,indent)

  public void print(PrintStream os){
    print(os,0);
  } // print(os)

  public String toString(){
    ByteArrayOutputStream baos=new ByteArrayOutputStream();
    PrintStream ps=new PrintStream(baos);
    print(ps);
    ps.close();
    return baos.toString();
  } // toString()

} // end of class AsnNeIP2ServerID
