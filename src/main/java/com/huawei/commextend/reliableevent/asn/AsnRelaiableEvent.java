/*
 * Pairs a byte-array serial with an int event ID and maps them to a two-element sequence through
 * the Encoder and Decoder, serial first, then eventID. Both fields are always written and read,
 * with no tag and no optional check. Because the ID is held as an int, deserialize reads it with
 * deserializeIntegerAsInt. print and toString produce the same indented layout used by the other
 * sequence types.
 */
package com.huawei.commextend.reliableevent.asn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;
import net.commustru.util.FormatedOutputStream;

public class AsnRelaiableEvent implements FStruct{

	public AsnRelaiableEvent() {
	}
	
	/**
	 * copy construct
	 */
	public AsnRelaiableEvent(AsnRelaiableEvent arg){
        // The source must have a non-null serial; its bytes are duplicated so this object owns its
        // own array.
        serial = new byte[arg.serial.length];
        System.arraycopy(arg.serial, 0, serial, 0, arg.serial.length);
        eventID = arg.eventID;
	}
             
    /**
     *  事件流水号
     */               
    public byte[] serial;
                         
    /**
     *  事件ID
     */               
    public int eventID;
                                    

    public void serialize(Encoder enc) throws FStruException
    {
        // enter SEQUENCE serialization routine  ! AsnRelaiableEvent
        int seq_nr = enc.serializeSequence();

        // serial is written first, and deserialize reads it back first; changing this order breaks
        // the pairing.
        enc.serializeOctetString(serial);                                 

        enc.serializeInteger(eventID);                
        enc.finishedBy ( seq_nr );    
    }    

    public void deserialize(Decoder dec) throws FStruException
    {
        // enter SEQUENCE deserialization routine ! AsnRelaiableEvent 
        int seq_nr = dec.deserializeSequence();
        
        serial = dec.deserializeOctetString();                                                   
        // deserializeIntegerAsInt returns the value directly as an int to match the field's type.
        eventID = dec.deserializeIntegerAsInt();                                                                                                           
        dec.finishedBy ( seq_nr );    
    } 


    public void print(PrintStream os, int indent)
    {
          os.println("{ -- SEQUENCE --"); 

          for (int ii = 0; ii < indent + 2; ii++){                                   
        os.print(' ');                                               
        };os.print("serial = "); 

	        // The serial bytes go through FormatedOutputStream, and an IOException prints a
	        // placeholder instead. The comma after the value is printed in both cases.
	        try {
			FormatedOutputStream fos = new FormatedOutputStream(os);
        fos.write(serial);
	          }
	        catch (IOException ex) {
			os.print("( unprintable OCTET STRING value )");
	        };                           
                os.println(',');

          for (int ii = 0; ii < indent + 2; ii++){                                   
        os.print(' ');                                               
        };os.print("eventID = "); 

          // eventID is the last field, so its line ends with a plain newline instead of a comma.
          os.print(eventID);                                                       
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
        // The text is collected in memory, and closing the stream flushes it before baos.toString
        // converts it.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
