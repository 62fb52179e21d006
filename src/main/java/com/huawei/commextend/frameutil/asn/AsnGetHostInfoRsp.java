/*
 * Carries a result code and a host name and converts them to and from an encoded SEQUENCE.
 * serialize writes the integer and then the octet string, and deserialize reads them back in that
 * same order. print and toString render both fields as indented text.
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
 * 获取主机信息响应消息
 */
public class AsnGetHostInfoRsp implements FStruct{
    
    public AsnGetHostInfoRsp() {
    }
	/**
	 * copy construct
	 */
	public AsnGetHostInfoRsp(AsnGetHostInfoRsp arg){
        // The result is shared because BigInteger is immutable, while hostName gets its own array
        // copy.
        result = arg.result;
        hostName = new byte[arg.hostName.length];
        System.arraycopy(arg.hostName, 0, hostName, 0, arg.hostName.length);
	}
             
    /**
     * 结果码
     */
    public BigInteger result;

    /**
     * 主机名
     */
    public byte[] hostName;


    public void serialize(Encoder enc) throws FStruException
    {
        // enter SEQUENCE serialization routine  ! AsnGetHostInfoRsp
        int seq_nr = enc.serializeSequence();

        // This order, integer then octet string, must stay in step with deserialize.
        enc.serializeInteger(result);
        enc.serializeOctetString(hostName);
        // Ends the sequence whose number serializeSequence returned.
        enc.finishedBy ( seq_nr );
    }

    public void deserialize(Decoder dec) throws FStruException
    {
        // enter SEQUENCE deserialization routine ! AsnGetHostInfoRsp
        int seq_nr = dec.deserializeSequence();

        result = dec.deserializeInteger();
        hostName = dec.deserializeOctetString();
        dec.finishedBy ( seq_nr );
    }


    public void print(PrintStream os, int indent)
    {
          // Fields are printed at indent + 2 and the closing brace at indent without a trailing
          // newline, which lets this output nest inside a larger print.
          os.println("{ -- SEQUENCE --");

          for (int ii = 0; ii < indent + 2; ii++){
        os.print(' ');
        };os.print("result = ");

          os.print(result.toString());
        os.println(',');

          for (int ii = 0; ii < indent + 2; ii++){
        os.print(' ');
        };os.print("hostName = ");

          os.print(FStruFormat.convertToString(hostName));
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
        // The stream is closed, and so flushed, before the buffer is turned into a String.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
