/*
 * Carries a single result code and converts it to and from an encoded SEQUENCE holding one
 * integer. deserialize reads that same integer back. print and toString render it as indented
 * text.
 */
package com.huawei.commextend.frameutil.asn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

/**
 * Token校验响应消息
 */
public class AsniMapRightCheckRsp implements FStruct{
    
    public AsniMapRightCheckRsp() {
    }
	/**
	 * copy construct
	 */
	public AsniMapRightCheckRsp(AsniMapRightCheckRsp arg){
        // A shared reference is enough here, since BigInteger cannot be changed.
        result = arg.result;
	}
             
    /**
     * 结果码
     */
    public BigInteger result;


    public void serialize(Encoder enc) throws FStruException
    {
        // enter SEQUENCE serialization routine  ! AsniMapRightCheckRsp
        int seq_nr = enc.serializeSequence();

        // The sequence holds this one integer and nothing else.
        enc.serializeInteger(result);
        // Passing back the number returned when the sequence was opened closes that same sequence.
        enc.finishedBy ( seq_nr );
    }

    public void deserialize(Decoder dec) throws FStruException
    {
        // enter SEQUENCE deserialization routine ! AsniMapRightCheckRsp
        int seq_nr = dec.deserializeSequence();

        result = dec.deserializeInteger();
        dec.finishedBy ( seq_nr );
    }


    public void print(PrintStream os, int indent)
    {
          // The field goes at indent + 2. The brace goes at indent with no newline so it can nest
          // inside another print.
          os.println("{ -- SEQUENCE --");

          for (int ii = 0; ii < indent + 2; ii++){
        os.print(' ');
        };os.print("result = ");

          os.print(result.toString());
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
        // close flushes the PrintStream so the buffer holds the full text.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
