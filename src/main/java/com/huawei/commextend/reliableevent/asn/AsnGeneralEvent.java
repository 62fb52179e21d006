/*
 * Holds one event record of three integers and an optional byte payload, and converts it to and
 * from a sequence through the library's Encoder and Decoder. serialize and deserialize walk the
 * fields in the same order: eventID, tunnelID, eventState, then eventContent. Both sides must
 * agree on that order. The payload is written only when non-null, under an implicit tag built by
 * buildTag(2, 0). When reading, an absent payload leaves the field as it was. print renders the
 * fields as an indented text block, and toString captures that text as a String.
 */
package com.huawei.commextend.reliableevent.asn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;
import net.commustru.util.FormatedOutputStream;

public class AsnGeneralEvent implements FStruct{
    
    public AsnGeneralEvent() {
    }
	/**
	 * copy construct
	 */
	public AsnGeneralEvent(AsnGeneralEvent arg){
        // BigInteger is immutable, so sharing the three references does not expose the copy to
        // later changes in the source.
        eventID = arg.eventID;
        tunnelID = arg.tunnelID;
        eventState = arg.eventState;
        // eventContent is optional and may be absent
        if (arg.eventContent != null) {
            // The payload array is duplicated so that later edits to the source's bytes do not
            // reach this copy.
            eventContent = new byte[arg.eventContent.length];
            System.arraycopy(arg.eventContent, 0, eventContent, 0, arg.eventContent.length);
        }
	}
    
    
	/**
	 * 事件ID
	 */
    public BigInteger eventID;
                                    
	/**
	 * 通道ID
	 */
    public BigInteger tunnelID;
                                    
	/**
	 * 事件状态
	 */
    public BigInteger eventState;
                                    
	/**
	 * 事件内容
	 */
    public byte[] eventContent = null;
            

    public void serialize(Encoder enc) throws FStruException
    {
        // enter SEQUENCE serialization routine  ! AsnGeneralEvent
        int seq_nr = enc.serializeSequence();

        enc.serializeInteger(eventID);                
        enc.serializeInteger(tunnelID);                
        enc.serializeInteger(eventState);                
        // An absent payload is simply left out of the output; deserialize detects that through
        // isNextOptional with the same tag.
        if ( eventContent != null ) {                                                                  
            // The implicit tag is set right before the octet string it belongs to, and deserialize
            // sets the identical tag before reading it back.
            enc.setNextImplicit ( Encoder.buildTag(
            2, 0
            ));                           
            enc.serializeOctetString(eventContent);
            }        
        enc.finishedBy ( seq_nr );    
    }    

    public void deserialize(Decoder dec) throws FStruException
    {
        // enter SEQUENCE deserialization routine ! AsnGeneralEvent 
        int seq_nr = dec.deserializeSequence();
        
        eventID = dec.deserializeInteger();                                                   
        tunnelID = dec.deserializeInteger();                                                   
        eventState = dec.deserializeInteger();                                                                                                 
        // When isNextOptional reports the tagged payload as absent, eventContent keeps its current
        // value, which is null on a freshly built object.
        if (!dec.isNextOptional(Decoder.buildTag(
        2, 0
        )) ) {                                            
            dec.setNextImplicit ( Decoder.buildTag(
            2, 0
            ));                       
            eventContent = dec.deserializeOctetString();        
}
        // Closing with the number from deserializeSequence ends this sequence's scope after the
        // last field.
        dec.finishedBy ( seq_nr );    
    } 


    /**
     * Prints the opening line without indentation, each field line indented by indent + 2 spaces,
     * and the closing brace indented by indent spaces. For example, with indent 0 the field lines
     * start two spaces in. The three integers are printed through toString, so they must be
     * non-null.
     */
    public void print(PrintStream os, int indent)
    {
          os.println("{ -- SEQUENCE --"); 

          for (int ii = 0; ii < indent + 2; ii++){                                   
        os.print(' ');                                               
        };os.print("eventID = "); 

          os.print(eventID.toString());                                   
        os.println(',');

          for (int ii = 0; ii < indent + 2; ii++){                                   
        os.print(' ');                                               
        };os.print("tunnelID = "); 

          os.print(tunnelID.toString());                                   
        os.println(',');

          for (int ii = 0; ii < indent + 2; ii++){                                   
        os.print(' ');                                               
        };os.print("eventState = "); 

          os.print(eventState.toString());                                   
        os.println(',');
                        // Only the payload line depends on eventContent being present; the println
                        // after this block runs either way.
                        if ( eventContent != null ) {     

          for (int ii = 0; ii < indent + 2; ii++){                                   
        os.print(' ');                                               
        };os.print("eventContent = "); 

	        // The bytes are written through FormatedOutputStream onto os. If it throws
	        // IOException, a placeholder text is printed in their place.
	        try {
			FormatedOutputStream fos = new FormatedOutputStream(os);
        fos.write(eventContent);
	          }
	        catch (IOException ex) {
			os.print("( unprintable OCTET STRING value )");
	        };                           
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
        // The block is printed into an in-memory buffer. Closing the PrintStream flushes it before
        // the buffer is turned into text with the platform default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
