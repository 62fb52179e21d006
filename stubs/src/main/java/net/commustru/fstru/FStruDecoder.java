/*
 * Stand-in for the ASN.1 runtime of the messaging framework: the decoder that callers create on
 * the BER bytes of one message.
 */
package net.commustru.fstru;

public class FStruDecoder extends Decoder
{
    public FStruDecoder(byte[] data)
    {
        super(data);
    }
}
