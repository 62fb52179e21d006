/*
 * Stand-in for the ASN.1 runtime of the messaging framework: writes an OCTET STRING in the
 * readable form of FStruFormat to the stream it wraps.
 */
package net.commustru.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FormatedOutputStream extends FilterOutputStream
{
    public FormatedOutputStream(OutputStream out)
    {
        super(out);
    }

    @Override
    public void write(byte[] value) throws IOException
    {
        out.write(FStruFormat.convertToString(value).getBytes());
        out.flush();
    }
}
