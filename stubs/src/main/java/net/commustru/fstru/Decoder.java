/*
 * Stand-in for the ASN.1 runtime of the messaging framework: a BER (X.690) decoder for definite
 * lengths. Every element must lie inside the element that holds it; anything else is malformed.
 */
package net.commustru.fstru;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Decoder
{
    private final byte[] data;

    private int pos = 0;

    /** end offsets: [0] is the whole input, then one per open SEQUENCE */
    private final List<Integer> ends = new ArrayList<Integer>();

    private int nextImplicit = -1;

    protected Decoder(byte[] data)
    {
        this.data = null == data ? new byte[0] : data;
        ends.add(this.data.length);
    }

    public static int buildTag(int cls, int num)
    {
        return Encoder.buildTag(cls, num);
    }

    public void setNextImplicit(int tag)
    {
        nextImplicit = tag;
    }

    private int end()
    {
        return ends.get(ends.size() - 1);
    }

    /** true when the open element has no more content or its next identifier is not tag */
    public boolean isNextOptional(int tag)
    {
        return pos >= end() || (data[pos] & ~Encoder.CONSTRUCTED & 0xFF) != tag;
    }

    /** reads identifier and length, checks both, and returns the content length */
    private int readHeader(int universal, boolean constructed) throws FStruException
    {
        int expected = (nextImplicit < 0 ? universal : nextImplicit) | (constructed ? Encoder.CONSTRUCTED : 0);
        nextImplicit = -1;
        if (pos >= end())
        {
            throw new FStruException("element missing at offset " + pos);
        }
        int tag = data[pos++] & 0xFF;
        if (tag != expected)
        {
            throw new FStruException("identifier 0x" + Integer.toHexString(tag) + " at offset " + (pos - 1)
                + ", expected 0x" + Integer.toHexString(expected));
        }
        if (pos >= end())
        {
            throw new FStruException("length missing at offset " + pos);
        }
        int len = data[pos++] & 0xFF;
        if (len > 0x7F)
        {
            int count = len & 0x7F;
            if (count == 0 || count > 4 || pos + count > end())
            {
                throw new FStruException("unsupported length form at offset " + (pos - 1));
            }
            len = 0;
            for (int i = 0; i < count; i++)
            {
                len = (len << 8) | (data[pos++] & 0xFF);
            }
        }
        if (len < 0 || len > end() - pos)
        {
            throw new FStruException("length " + len + " runs past its element at offset " + pos);
        }
        return len;
    }

    public int deserializeSequence() throws FStruException
    {
        int len = readHeader(Encoder.TAG_SEQUENCE, true);
        ends.add(pos + len);
        return ends.size() - 1;
    }

    public int deserializeSequenceOf() throws FStruException
    {
        return deserializeSequence();
    }

    /** true, and the element closed, once the element numbered nr is fully read */
    public boolean finishedBy(int nr) throws FStruException
    {
        if (nr < 1 || nr >= ends.size())
        {
            throw new FStruException("no open element " + nr);
        }
        if (pos < ends.get(nr))
        {
            return false;
        }
        while (ends.size() > nr)
        {
            ends.remove(ends.size() - 1);
        }
        return true;
    }

    public BigInteger deserializeInteger() throws FStruException
    {
        int len = readHeader(Encoder.TAG_INTEGER, false);
        if (len == 0)
        {
            throw new FStruException("empty INTEGER at offset " + pos);
        }
        pos += len;
        return new BigInteger(Arrays.copyOfRange(data, pos - len, pos));
    }

    public int deserializeIntegerAsInt() throws FStruException
    {
        BigInteger value = deserializeInteger();
        if (value.bitLength() > 31)
        {
            throw new FStruException("INTEGER " + value + " does not fit an int");
        }
        return value.intValue();
    }

    public byte[] deserializeOctetString() throws FStruException
    {
        int len = readHeader(Encoder.TAG_OCTET_STRING, false);
        pos += len;
        return Arrays.copyOfRange(data, pos - len, pos);
    }
}
