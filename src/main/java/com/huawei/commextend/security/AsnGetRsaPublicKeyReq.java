/*
 * Public-key request message with the same single-integer layout as AsnGetRsaKeyReq: a sequence
 * holding only userID. serialize and deserialize place the field between a sequence start and a
 * finishedBy call that uses the same number. print and toString give the indented text form.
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
 * 获取公钥协议请求消息
 */
public class AsnGetRsaPublicKeyReq implements FStruct{
    
    public AsnGetRsaPublicKeyReq() {
    }
	/**
	 * copy construct
	 */
	public AsnGetRsaPublicKeyReq(AsnGetRsaPublicKeyReq arg){
        // The copy shares the immutable BigInteger instead of building a new one.
        userID = arg.userID;
	}
             
    /**
     *  用户ID
     */               
    public BigInteger userID;
                                    

    public void serialize(Encoder enc) throws FStruException
    {
        // enter SEQUENCE serialization routine  ! GetRsaPublicKeyReq
        int seq_nr = enc.serializeSequence();

        enc.serializeInteger(userID);                
        enc.finishedBy ( seq_nr );    
    }    

    public void deserialize(Decoder dec) throws FStruException
    {
        // enter SEQUENCE deserialization routine ! GetRsaPublicKeyReq 
        int seq_nr = dec.deserializeSequence();
        
        // userID is the only element, so the decoder must be positioned at this sequence when
        // deserialize is called.
        userID = dec.deserializeInteger();                                                                                                           
        dec.finishedBy ( seq_nr );    
    } 


    /**
     * The field line is indented two spaces deeper than the closing brace; with indent 4, for
     * example, that is 6 spaces and 4 spaces. A null userID fails at its toString call.
     */
    public void print(PrintStream os, int indent)
    {
          os.println("{ -- SEQUENCE --"); 

          for (int ii = 0; ii < indent + 2; ii++){                                   
        os.print(' ');                                               
        };os.print("userID = "); 

          os.print(userID.toString());                                                       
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
        // print writes into the in-memory stream, and closing it flushes the bytes that are then
        // returned as text.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
