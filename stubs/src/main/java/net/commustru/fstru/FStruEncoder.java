/*
 * Stand-in for the ASN.1 runtime of the messaging framework: the encoder that callers create;
 * finish() then toByteArray() give the BER bytes.
 */
package net.commustru.fstru;

public class FStruEncoder extends Encoder
{
    public void finish() throws FStruException
    {
        closeAll();
    }

    public byte[] toByteArray()
    {
        return bytes();
    }
}
