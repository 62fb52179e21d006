/*
 * Stand-in for the ASN.1 runtime of the messaging framework: raised on a value that cannot be
 * encoded and on malformed BER input.
 */
package net.commustru.fstru;

public class FStruException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FStruException(String message)
    {
        super(message);
    }
}
