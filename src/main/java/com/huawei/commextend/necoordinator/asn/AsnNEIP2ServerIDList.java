/*
 * Ordered raw Vector of AsnNeIP2ServerID entries, encoded as a sequence-of. serialize encodes each
 * entry in list order between the sequence-of start and the finishedBy call. deserialize creates
 * and decodes entries until finishedBy reports the end of the sequence-of. print renders the
 * entries comma-separated, each nested two spaces deeper.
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

public class AsnNEIP2ServerIDList extends Vector implements FStruct  {

  public AsnNEIP2ServerIDList(){
    super();
  }

  /**
   * Only the list is copied; the new list refers to the same AsnNeIP2ServerID objects as arg.
   */
  public AsnNEIP2ServerIDList(AsnNEIP2ServerIDList arg){
    super();
    for (Enumeration e=arg.elements();e.hasMoreElements();) 
      addElement((AsnNeIP2ServerID)(((AsnNeIP2ServerID)e.nextElement())));
  }

  public void serialize(Encoder enc) throws FStruException {
    int seq_of_nr = enc.serializeSequenceOf();
    // A non-AsnNeIP2ServerID element makes this cast throw ClassCastException midway through
    // encoding.
    for (Enumeration e=elements();e.hasMoreElements();) ((AsnNeIP2ServerID)(e.nextElement())).serialize(enc);
    enc.finishedBy(seq_of_nr);
  }

  public void deserialize(Decoder dec) throws FStruException {
    int seq_of_nr = dec.deserializeSequenceOf();
    // Entries are added to whatever the list already holds, in decoding order.
    while (!dec.finishedBy(seq_of_nr)) {
      AsnNeIP2ServerID tmp = new AsnNeIP2ServerID();
      tmp.deserialize(dec);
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
      ((AsnNeIP2ServerID)(e.nextElement())).print(os,indent+2);
      // An empty list prints the opening line followed directly by the closing brace.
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
} // end of class AsnNEIP2ServerIDList
