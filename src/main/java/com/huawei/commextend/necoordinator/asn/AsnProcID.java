/*
 * Carries a process type and a process handle as two ints, encoded as a sequence of two integers
 * in that order. deserialize reads them back in the same order through deserializeIntegerAsInt.
 * print shows both fields in the nested text form used by toString. Neither field is optional, so
 * no tags are involved.
 */
package com.huawei.commextend.necoordinator.asn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

public class AsnProcID implements FStruct{
  public int procType;

  public int procHandle;

  public AsnProcID(){
    super();
  }
  /**
   * Both fields are primitives, so the copy is fully independent of arg.
   */
  public AsnProcID(AsnProcID arg){
    this.procType = arg.procType;
    this.procHandle = arg.procHandle;
  }

  public void serialize(Encoder enc)  throws FStruException {
    int seq_nr=enc.serializeSequence();
    enc.serializeInteger(procType);
    enc.serializeInteger(procHandle);
    enc.finishedBy(seq_nr);
  }

  public void deserialize(Decoder dec)  throws FStruException {
    int seq_nr=dec.deserializeSequence();
    // The read order must match serialize, procType before procHandle, or the two values would
    // come back swapped.
    procType=dec.deserializeIntegerAsInt();
    procHandle=dec.deserializeIntegerAsInt();
    dec.finishedBy(seq_nr);
  }

  public void print(PrintStream os,int indent){
    os.println("{ -- SEQUENCE --");
    for (int ii = 0;ii<indent+2;++ii) os.print(' ');
    os.print("procType = ");
    os.print(procType);
    os.println(',');
    for (int ii = 0;ii<indent+2;++ii) os.print(' ');
    os.print("procHandle = ");
    os.print(procHandle);
    os.println();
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

} // end of class AsnProcID
