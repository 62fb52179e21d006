/*
 * List of raw byte arrays, encoded as a sequence-of octet strings with no wrapper type per
 * element. serialize writes each array in Vector order between the start and the finishedBy call.
 * deserialize appends decoded arrays until the decoder reports that the sequence-of is finished.
 * print renders each array as text through FStruFormat, comma-separated, two spaces past the given
 * indent.
 */
package com.huawei.commextend.necoordinator.asn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;
import net.commustru.util.FStruFormat;

public class AsnOctsList extends Vector implements FStruct  {

  public AsnOctsList(){
    super();
  }

  /**
   * Shallow copy: both lists share the same byte arrays, so writing into an array shows through
   * either list.
   */
  public AsnOctsList(AsnOctsList arg){
    super();
    for (Enumeration e=arg.elements();e.hasMoreElements();) 
      addElement((byte[])(((byte[])e.nextElement())));
  }

  public void serialize(Encoder enc) throws FStruException {
    int seq_of_nr = enc.serializeSequenceOf();
    for (Enumeration e=elements();e.hasMoreElements();) {
      // Each element must be a byte[], otherwise the cast throws ClassCastException.
      enc.serializeOctetString((byte[])(e.nextElement()));
    }
    enc.finishedBy(seq_of_nr);
  }

  public void deserialize(Decoder dec) throws FStruException {
    int seq_of_nr = dec.deserializeSequenceOf();
    // Appends after existing contents; an empty sequence-of leaves the list unchanged.
    while (!dec.finishedBy(seq_of_nr)) {
      byte[] tmp; 
      tmp = dec.deserializeOctetString();
      addElement(tmp);
    }
  }

  public void print(PrintStream os,int indent){
    boolean nonePrinted = true;
    os.println("{ -- SEQUENCE OF --");
    for (Enumeration e=elements();e.hasMoreElements();){
      if (!nonePrinted) os.println(',');
      nonePrinted = false;
      for (int ii = 0;ii<indent+2;++ii) os.print(' ');
      os.print(FStruFormat.convertToString((byte[])(e.nextElement())));
      // Only the last array gets a plain newline, because earlier ones are followed by the comma
      // line.
      if (!e.hasMoreElements()) os.println();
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
} // end of class AsnOctsList
