/*
 * Carries a result code plus a public and a private RSA key and converts them to and from an
 * encoded SEQUENCE. serialize writes the integer and then the two nested key structures.
 * deserialize reads them back in that same order into newly created AsnRsaKey objects. print nests
 * each key's own output inside this one's.
 */
package com.huawei.commextend.security;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

/**
 * 获取RSA密钥响应消息
 */
public class AsnGetRsaKeyRsp implements FStruct{
    
    public AsnGetRsaKeyRsp() {
    }
	/**
	 * copy construct
	 */
	public AsnGetRsaKeyRsp(AsnGetRsaKeyRsp arg){
        // Each key gets its own AsnRsaKey copy when present, so the copy shares no key objects
        // with the source; an absent key stays null.
        result = arg.result;
        if (arg.publicKey != null) {
            publicKey = new AsnRsaKey(arg.publicKey);
        }
        if (arg.privateKey != null) {
            privateKey = new AsnRsaKey(arg.privateKey);
        }
	}
             
    /**
     * 结果码
     */
    public BigInteger result;

    /**
     * 公钥
     */
    public AsnRsaKey publicKey;

    /**
     * 私钥
     */
    public AsnRsaKey privateKey;


    public void serialize(Encoder enc) throws FStruException
    {
        // enter SEQUENCE serialization routine  ! AsnGetRsaKeyRsp
        int seq_nr = enc.serializeSequence();

        enc.serializeInteger(result);
        // The nested keys are written inline after result, public before private, and deserialize
        // must read them in the same order.
        publicKey.serialize(enc);
        privateKey.serialize(enc);
        enc.finishedBy ( seq_nr );
    }

    public void deserialize(Decoder dec) throws FStruException
    {
        // enter SEQUENCE deserialization routine ! AsnGetRsaKeyRsp
        int seq_nr = dec.deserializeSequence();

        result = dec.deserializeInteger();
        // Fresh key objects are created on every read, so nothing is kept from an earlier
        // deserialize into this instance.
        publicKey = new AsnRsaKey();
        publicKey.deserialize(dec);
        privateKey = new AsnRsaKey();
        privateKey.deserialize(dec);
        dec.finishedBy ( seq_nr );
    }


    public void print(PrintStream os, int indent)
    {
          os.println("{ -- SEQUENCE --");

          for (int ii = 0; ii < indent + 2; ii++){
        os.print(' ');
        };os.print("result = ");

          os.print(result.toString());
        os.println(',');

          for (int ii = 0; ii < indent + 2; ii++){
        os.print(' ');
        };os.print("publicKey = ");

          // indent + 2 lines up the nested key's fields under this field. The nested print ends
          // without a newline, so the comma lands right after its closing brace.
          publicKey.print(os, indent + 2);
        os.println(',');

          for (int ii = 0; ii < indent + 2; ii++){
        os.print(' ');
        };os.print("privateKey = ");

          privateKey.print(os, indent + 2);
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
        // The stream is closed, and so flushed, before the buffer is turned into text.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
