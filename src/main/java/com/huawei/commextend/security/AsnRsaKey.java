/*
 * Holds an RSA key as two byte arrays, modulus and exponent, and maps them to a sequence of two
 * octet strings in that order. deserialize expects exactly that order, with no optional parts.
 * print renders each array through FStruFormat.convertToString, and toString captures that output
 * as text.
 */
package com.huawei.commextend.security;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;
import net.commustru.util.FStruFormat;

/**
 * RSA密钥
 */
public class AsnRsaKey implements FStruct{
    
    public AsnRsaKey() {
    }
	/**
	 * copy construct
	 */
	public AsnRsaKey(AsnRsaKey arg){
        // Both arrays are duplicated, so the source's modulus and exponent must be non-null.
        modulus = new byte[arg.modulus.length];
        System.arraycopy(arg.modulus, 0, modulus, 0, arg.modulus.length);
        exponent = new byte[arg.exponent.length];
        System.arraycopy(arg.exponent, 0, exponent, 0, arg.exponent.length);
	}
             
    /**
     * 模数
     */               
    public byte[] modulus;
                                         
    /**
     * 指数
     */               
    public byte[] exponent;
                                    

    public void serialize(Encoder enc) throws FStruException
    {
        // enter SEQUENCE serialization routine  ! RsaKey
        int seq_nr = enc.serializeSequence();

        // modulus is written before exponent, and deserialize reads them back in this order.
        enc.serializeOctetString(modulus);                                 
        enc.serializeOctetString(exponent);                                 
        enc.finishedBy ( seq_nr );    
    }    

    public void deserialize(Decoder dec) throws FStruException
    {
        // enter SEQUENCE deserialization routine ! RsaKey 
        int seq_nr = dec.deserializeSequence();
        
        // Each call consumes one octet string, so modulus receives the first one and exponent the
        // second.
        modulus = dec.deserializeOctetString();                                                   
        exponent = dec.deserializeOctetString();                                                                                                           
        dec.finishedBy ( seq_nr );    
    } 


    public void print(PrintStream os, int indent)
    {
          os.println("{ -- SEQUENCE --"); 

          for (int ii = 0; ii < indent + 2; ii++){                                   
        os.print(' ');                                               
        };os.print("modulus = "); 

          // FStruFormat.convertToString turns the raw bytes into printable text for the dump.
          os.print(FStruFormat.convertToString(modulus));                                   
        os.println(',');

          for (int ii = 0; ii < indent + 2; ii++){                                   
        os.print(' ');                                               
        };os.print("exponent = "); 

          os.print(FStruFormat.convertToString(exponent));                                                       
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
        // The text is gathered in a byte buffer and returned after the stream is closed and
        // flushed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
