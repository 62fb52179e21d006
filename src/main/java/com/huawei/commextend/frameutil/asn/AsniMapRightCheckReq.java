/*
 * Carries a token as raw bytes and converts it to and from an encoded SEQUENCE holding one octet
 * string. deserialize reads the token back in the same form. print and toString render it as
 * indented text.
 */
package com.huawei.commextend.frameutil.asn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;
import net.commustru.util.FStruFormat;

/**
 * Token校验请求消息
 */
public class AsniMapRightCheckReq implements FStruct{
    
    public AsniMapRightCheckReq() {
    }
	/**
	 * copy construct
	 */
	public AsniMapRightCheckReq(AsniMapRightCheckReq arg){
        // The token array is copied so the new object does not share its bytes with the source.
        token = new byte[arg.token.length];
        System.arraycopy(arg.token, 0, token, 0, arg.token.length);
	}
             
    /**
     * 令牌
     */
    public byte[] token;


    public void serialize(Encoder enc) throws FStruException
    {
        // enter SEQUENCE serialization routine  ! AsniMapRightCheckReq
        int seq_nr = enc.serializeSequence();

        // The bytes are written as an octet string, so they need no particular text encoding.
        enc.serializeOctetString(token);
        enc.finishedBy ( seq_nr );
    }

    public void deserialize(Decoder dec) throws FStruException
    {
        // enter SEQUENCE deserialization routine ! AsniMapRightCheckReq
        int seq_nr = dec.deserializeSequence();

        token = dec.deserializeOctetString();
        // Closing with the number from deserializeSequence ends the same sequence that was opened.
        dec.finishedBy ( seq_nr );
    }


    public void print(PrintStream os, int indent)
    {
          os.println("{ -- SEQUENCE --");

          for (int ii = 0; ii < indent + 2; ii++){
        os.print(' ');
        };os.print("token = ");

          // FStruFormat turns the token bytes into printable text for display.
          os.print(FStruFormat.convertToString(token));
                os.println();

          // The closing brace is indented by indent, with no newline, so enclosing output can
          // follow on the same line.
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
        // The stream is closed, and so flushed, before the buffer is read.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
