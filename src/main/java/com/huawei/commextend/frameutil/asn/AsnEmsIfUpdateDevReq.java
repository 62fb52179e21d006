/*
 * Holds a device ID and its code-set bytes and converts them to and from an encoded SEQUENCE.
 * serialize writes the integer and then the octet string, and deserialize reads them back in that
 * same order. print and toString render the two fields as indented text.
 */
package com.huawei.commextend.frameutil.asn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;
import net.commustru.util.FStruFormat;

/**
 * 设备字符集更新请求消息
 */
public class AsnEmsIfUpdateDevReq implements FStruct{
    
    public AsnEmsIfUpdateDevReq() {
    }
	/**
	 * copy construct
	 */
	public AsnEmsIfUpdateDevReq(AsnEmsIfUpdateDevReq arg){
        // BigInteger is immutable and can be shared, but the byte array is copied, so later
        // changes to one object's code set do not show in the other.
        iDevID = arg.iDevID;
        strCodeSet = new byte[arg.strCodeSet.length];
        System.arraycopy(arg.strCodeSet, 0, strCodeSet, 0, arg.strCodeSet.length);
	}
             
    /**
     * 设备ID
     */
    public BigInteger iDevID;

    /**
     * 字符集
     */
    public byte[] strCodeSet;


    public void serialize(Encoder enc) throws FStruException
    {
        // enter SEQUENCE serialization routine  ! AsnEmsIfUpdateDevReq
        int seq_nr = enc.serializeSequence();

        // The write order must match the read order in deserialize, since fields carry no names on
        // the wire.
        enc.serializeInteger(iDevID);
        enc.serializeOctetString(strCodeSet);
        // Closes the sequence opened above by passing back the number serializeSequence returned.
        enc.finishedBy ( seq_nr );
    }

    public void deserialize(Decoder dec) throws FStruException
    {
        // enter SEQUENCE deserialization routine ! AsnEmsIfUpdateDevReq
        int seq_nr = dec.deserializeSequence();

        iDevID = dec.deserializeInteger();
        strCodeSet = dec.deserializeOctetString();
        dec.finishedBy ( seq_nr );
    }


    public void print(PrintStream os, int indent)
    {
          // Field lines are indented by indent + 2. The closing brace gets only indent and no
          // newline, so an enclosing print can add its own comma after it.
          os.println("{ -- SEQUENCE --");

          for (int ii = 0; ii < indent + 2; ii++){
        os.print(' ');
        };os.print("iDevID = ");

          os.print(iDevID.toString());
        os.println(',');

          for (int ii = 0; ii < indent + 2; ii++){
        os.print(' ');
        };os.print("strCodeSet = ");

          os.print(FStruFormat.convertToString(strCodeSet));
                os.println();

          for (int ii = 0; ii < indent; ii++){
        os.print(' '); };
          os.print('}');
  }

  public void print(PrintStream os) {
    print(os, 0);
  }
  

    /**
     * Convenience Method, returns the contents in String format.
     * The returned value is readable (ASCII printable).
     */
    public String toString() {
        // Closing the PrintStream flushes it before the buffer is read.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
