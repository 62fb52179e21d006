package com.huawei.commextend.frameutil.asn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

/**
 * 空请求消息
 */
public class AsnNullReq implements FStruct{
    
    public AsnNullReq() {
    }
	/**
	 * copy construct
	 */
	public AsnNullReq(AsnNullReq arg){
	}


    public void serialize(Encoder enc) throws FStruException
    {
        // enter SEQUENCE serialization routine  ! AsnNullReq
        int seq_nr = enc.serializeSequence();

        enc.finishedBy ( seq_nr );
    }

    public void deserialize(Decoder dec) throws FStruException
    {
        // enter SEQUENCE deserialization routine ! AsnNullReq
        int seq_nr = dec.deserializeSequence();

        dec.finishedBy ( seq_nr );
    }


    public void print(PrintStream os, int indent)
    {
          os.println("{ -- SEQUENCE --");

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
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
