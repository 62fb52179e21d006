/*
 * Stand-in for the ASN.1 runtime of the messaging framework: a BER (X.690) encoder with definite
 * lengths. Constructed elements are collected in their own buffer until finishedBy closes them.
 */
package net.commustru.fstru;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public abstract class Encoder
{
    static final int TAG_INTEGER = 0x02;

    static final int TAG_OCTET_STRING = 0x04;

    static final int TAG_SEQUENCE = 0x10;

    static final int CONSTRUCTED = 0x20;

    /** open elements: [0] is the whole stream, then one buffer per open SEQUENCE */
    private final List<ByteArrayOutputStream> buffers = new ArrayList<ByteArrayOutputStream>();

    private final List<Integer> tags = new ArrayList<Integer>();

    private int nextImplicit = -1;

    protected Encoder()
    {
        buffers.add(new ByteArrayOutputStream());
        tags.add(-1);
    }

    /** identifier octet of tag number num (0..30) in class cls (0 universal .. 2 context-specific) */
    public static int buildTag(int cls, int num)
    {
        return ((cls & 0x3) << 6) | (num & 0x1F);
    }

    public void setNextImplicit(int tag)
    {
        nextImplicit = tag;
    }

    private int takeTag(int universal)
    {
        int tag = nextImplicit < 0 ? universal : nextImplicit;
        nextImplicit = -1;
        return tag;
    }

    public int serializeSequence()
    {
        buffers.add(new ByteArrayOutputStream());
        tags.add(takeTag(TAG_SEQUENCE) | CONSTRUCTED);
        return buffers.size() - 1;
    }

    public int serializeSequenceOf()
    {
        return serializeSequence();
    }

    /** closes the element that serializeSequence(Of) numbered nr, and any left open inside it */
    public void finishedBy(int nr) throws FStruException
    {
        if (nr < 1 || nr >= buffers.size())
        {
            throw new FStruException("no open element " + nr);
        }
        while (buffers.size() > nr)
        {
            int last = buffers.size() - 1;
            byte[] content = buffers.remove(last).toByteArray();
            int tag = tags.remove(last);
            writeElement(tag, content);
        }
    }

    public void serializeInteger(int value) throws FStruException
    {
        serializeInteger(BigInteger.valueOf(value));
    }

    public void serializeInteger(BigInteger value) throws FStruException
    {
        if (null == value)
        {
            throw new FStruException("INTEGER value is null");
        }
        writeElement(takeTag(TAG_INTEGER), value.toByteArray());
    }

    public void serializeOctetString(byte[] value) throws FStruException
    {
        if (null == value)
        {
            throw new FStruException("OCTET STRING value is null");
        }
        writeElement(takeTag(TAG_OCTET_STRING), value);
    }

    private void writeElement(int tag, byte[] content)
    {
        ByteArrayOutputStream out = buffers.get(buffers.size() - 1);
        out.write(tag);
        int len = content.length;
        if (len < 0x80)
        {
            out.write(len);
        }
        else
        {
            int count = (32 - Integer.numberOfLeadingZeros(len) + 7) / 8;
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--)
            {
                out.write(len >>> (8 * i));
            }
        }
        out.write(content, 0, len);
    }

    /** closes whatever is still open */
    protected void closeAll() throws FStruException
    {
        if (buffers.size() > 1)
        {
            finishedBy(1);
        }
    }

    protected byte[] bytes()
    {
        return buffers.get(0).toByteArray();
    }
}
