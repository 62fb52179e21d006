/*
 * Request message carrying one user ID as a single-integer sequence, built and read through the
 * Encoder and Decoder. serialize opens a sequence, writes userID, and closes it with the number
 * from the opening call; deserialize mirrors those steps. RSACipherMgr fills userID and sends this
 * request when it fetches its key pair.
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
 * 获取RSA密钥请求消息
 */
public class AsnGetRsaKeyReq implements FStruct{
    
    public AsnGetRsaKeyReq() {
    }
	/**
	 * copy construct
	 */
	public AsnGetRsaKeyReq(AsnGetRsaKeyReq arg){
        // BigInteger is immutable, so the copy can share the reference.
        userID = arg.userID;
	}
             
    /**
     *  用户ID
     */               
    public BigInteger userID;
                                    

    public void serialize(Encoder enc) throws FStruException
    {
        // enter SEQUENCE serialization routine  ! AsnGetRsaKeyReq
        int seq_nr = enc.serializeSequence();

        enc.serializeInteger(userID);                
        enc.finishedBy ( seq_nr );    
    }    

    public void deserialize(Decoder dec) throws FStruException
    {
        // enter SEQUENCE deserialization routine ! AsnGetRsaKeyReq 
        int seq_nr = dec.deserializeSequence();
        
        // The single integer is read in the same place serialize wrote it, between the sequence
        // start and finishedBy.
        userID = dec.deserializeInteger();                                                                                                           
        dec.finishedBy ( seq_nr );    
    } 


    /**
     * Prints the header, then the userID line indented by indent + 2 spaces, then the closing
     * brace indented by indent spaces. userID must be non-null because its toString is called.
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
        // The output is printed into a byte buffer, and the stream is closed to flush it before
        // the buffer is converted to a String.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
