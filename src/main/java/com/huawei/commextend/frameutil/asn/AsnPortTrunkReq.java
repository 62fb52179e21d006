/*
 * Carries an IP address and an optional port list and converts them to and from an encoded
 * SEQUENCE. ip is always written and read first. portList is written only when non-null, under an
 * implicit tag, and it is read back only when the decoder finds that tag next. print shows
 * portList only when it is set.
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
 * 端口ACL规则请求消息
 */
public class AsnPortTrunkReq implements FStruct{
    
    public AsnPortTrunkReq() {
    }
	/**
	 * copy construct
	 */
	public AsnPortTrunkReq(AsnPortTrunkReq arg){
        // ip is copied without a null check, while portList is copied only when present and
        // otherwise stays null.
        ip = new byte[arg.ip.length];
        System.arraycopy(arg.ip, 0, ip, 0, arg.ip.length);
        // portList is optional and may be absent
        if (arg.portList != null) {
            portList = new byte[arg.portList.length];
            System.arraycopy(arg.portList, 0, portList, 0, arg.portList.length);
        }
	}
             
    /**
     * IP地址
     */
    public byte[] ip;

    /**
     * 端口号列表
     */
    public byte[] portList = null;


    public void serialize(Encoder enc) throws FStruException
    {
        // enter SEQUENCE serialization routine  ! AsnPortTrunkReq
        int seq_nr = enc.serializeSequence();

        enc.serializeOctetString(ip);
        // A null portList is simply left out of the encoding, and the decoder relies on the
        // missing tag to know it is absent.
        if ( portList != null ) {
            // The tag must be built from the same two values as in deserialize, or the optional
            // field will not be recognised when read back.
            enc.setNextImplicit ( Encoder.buildTag(
            2, 0
            ));
            enc.serializeOctetString(portList);
            }
        enc.finishedBy ( seq_nr );
    }

    public void deserialize(Decoder dec) throws FStruException
    {
        // enter SEQUENCE deserialization routine ! AsnPortTrunkReq
        int seq_nr = dec.deserializeSequence();

        ip = dec.deserializeOctetString();
        // portList is read only when isNextOptional reports false for the tag. Otherwise the field
        // keeps whatever value it already had, which is null on a new object.
        if (!dec.isNextOptional(Decoder.buildTag(
        2, 0
        )) ) {
            dec.setNextImplicit ( Decoder.buildTag(
            2, 0
            ));
            portList = dec.deserializeOctetString();
}
        dec.finishedBy ( seq_nr );
    }


    public void print(PrintStream os, int indent)
    {
          os.println("{ -- SEQUENCE --");

          for (int ii = 0; ii < indent + 2; ii++){
        os.print(' ');
        };os.print("ip = ");

          os.print(FStruFormat.convertToString(ip));
        os.println(',');
                        // The comma after ip is printed whether or not portList follows.
                        if ( portList != null ) {

          for (int ii = 0; ii < indent + 2; ii++){
        os.print(' ');
        };os.print("portList = ");

          os.print(FStruFormat.convertToString(portList));
                  }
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
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
