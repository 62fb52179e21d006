/*
 * Stand-in for the ASN.1 runtime of the messaging framework (not served by any registry):
 * a type that the BER encoder and decoder of this package can write and read.
 */
package net.commustru.fstru;

public interface FStruct
{
    void serialize(Encoder enc) throws FStruException;

    void deserialize(Decoder dec) throws FStruException;
}
