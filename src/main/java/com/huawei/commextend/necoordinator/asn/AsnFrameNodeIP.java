/*
 * Holds a required nmsIP byte string and an optional natIP byte string, encoded as a sequence
 * through the fstru Encoder and Decoder. serialize writes nmsIP, then writes natIP under an
 * implicit tag built from (2,0) only when natIP is non-null. deserialize mirrors this and reads
 * natIP only when the decoder does not report that optional element as absent. print gives a
 * nested text form that toString and the list type reuse.
 */
package com.huawei.commextend.necoordinator.asn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;
import net.commustru.util.FStruFormat;

public class AsnFrameNodeIP implements FStruct{
  public byte[] nmsIP;

  public byte[] natIP = null;

  public AsnFrameNodeIP(){
    super();
  }
  /**
   * Deep copy: both arrays are duplicated, so later writes to either object's bytes stay separate;
   * arg.nmsIP must be non-null.
   */
  public AsnFrameNodeIP(AsnFrameNodeIP arg){
    this.nmsIP = new byte[arg.nmsIP.length];
    System.arraycopy(arg.nmsIP, 0, this.nmsIP, 0, arg.nmsIP.length);
    if (arg.natIP != null) {
      this.natIP = new byte[arg.natIP.length];
      System.arraycopy(arg.natIP, 0, this.natIP, 0, arg.natIP.length);
    }
  }

  public void serialize(Encoder enc)  throws FStruException {
    int seq_nr=enc.serializeSequence();
    enc.serializeOctetString(nmsIP);
    if (natIP != null) {
      // This tag has to equal the one checked in deserialize for natIP to be read back.
      enc.setNextImplicit(Encoder.buildTag(2,0));
      enc.serializeOctetString(natIP);
    }
    enc.finishedBy(seq_nr);
  }

  public void deserialize(Decoder dec)  throws FStruException {
    int seq_nr=dec.deserializeSequence();
    nmsIP=dec.deserializeOctetString();
    // When isNextOptional returns true, natIP is not read and stays null.
    if (!dec.isNextOptional(Decoder.buildTag(2,0))) {
      dec.setNextImplicit(Decoder.buildTag(2,0));
      natIP=dec.deserializeOctetString();
    }
    dec.finishedBy(seq_nr);
  }

  public void print(PrintStream os,int indent){
    os.println("{ -- SEQUENCE --");
    // Fields sit two spaces past the caller's indent. The closing brace goes at the caller's
    // indent with no newline, leaving the line ending to the enclosing printer.
    for (int ii = 0;ii<indent+2;++ii) os.print(' ');
    os.print("nmsIP = ");
    os.print(FStruFormat.convertToString(nmsIP));
    os.println(',');
    if (natIP != null) {
      for (int ii = 0;ii<indent+2;++ii) os.print(' ');
      os.print("natIP = ");
      os.print(FStruFormat.convertToString(natIP));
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

} // end of class AsnFrameNodeIP
