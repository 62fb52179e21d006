/*
 * A sequence of five octet strings: action, id, source IP, an optional target IP and path.
 * serialize and deserialize walk them in that same order, and targetip is marked by an implicit
 * tag so the decoder can tell it apart from path. print renders the fields as indented text for
 * logging.
 */
package com.huawei.commextend.deployment.notifymgr.asn;

import java.io.IOException;
import java.io.PrintStream;

import net.commustru.fstru.Decoder;
import net.commustru.fstru.Encoder;
import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;
import net.commustru.util.FormatedOutputStream;

public class QAsnDeploymentNotify 
  implements FStruct
{
  public byte[] action;
  public byte[] id;
  public byte[] sourceip;
  /**
   * Null means absent: serialize skips it and print omits its line.
   */
  public byte[] targetip = null;
  public byte[] path;

  public QAsnDeploymentNotify()
  {
  }

  /**
   * Deep-copies every array so the copy shares no bytes with arg. Every field except targetip must
   * be non-null, or the length access throws NullPointerException.
   */
  public QAsnDeploymentNotify(QAsnDeploymentNotify arg)
  {
    this.action = new byte[arg.action.length];
    System.arraycopy(arg.action, 0, this.action, 0, arg.action.length);

    this.id = new byte[arg.id.length];
    System.arraycopy(arg.id, 0, this.id, 0, arg.id.length);

    this.sourceip = new byte[arg.sourceip.length];
    System.arraycopy(arg.sourceip, 0, this.sourceip, 0, arg.sourceip.length);

    // targetip is optional
    if (arg.targetip != null)
    {
      this.targetip = new byte[arg.targetip.length];
      System.arraycopy(arg.targetip, 0, this.targetip, 0, arg.targetip.length);
    }

    this.path = new byte[arg.path.length];
    System.arraycopy(arg.path, 0, this.path, 0, arg.path.length);
  }

  public void serialize(Encoder enc) throws FStruException
  {
    // The number returned here is handed to finishedBy to close this same sequence.
    int seq_nr = enc.serializeSequence();
    enc.serializeOctetString(this.action);

    enc.serializeOctetString(this.id);

    enc.serializeOctetString(this.sourceip);

    if (this.targetip != null)
    {
      // The implicit tag from buildTag(2, 0) replaces the default octet-string tag, which is what
      // deserialize checks for.
      enc.setNextImplicit(Encoder.buildTag(2, 0));
      enc.serializeOctetString(this.targetip);
    }

    enc.serializeOctetString(this.path);

    enc.finishedBy(seq_nr);
  }

  public void deserialize(Decoder dec) throws FStruException
  {
    int seq_nr = dec.deserializeSequence();

    // Fields are read in exactly the order serialize writes them; reordering either side breaks
    // decoding.
    this.action = dec.deserializeOctetString();

    this.id = dec.deserializeOctetString();

    this.sourceip = dec.deserializeOctetString();

    // Only when the decoder's check matches the buildTag(2, 0) tag is targetip read. Otherwise it
    // keeps its current value, which is null in a new object.
    if (!dec.isNextOptional(Decoder.buildTag(2, 0)))
    {
      dec.setNextImplicit(Decoder.buildTag(2, 0));

      this.targetip = dec.deserializeOctetString();
    }

    this.path = dec.deserializeOctetString();

    dec.finishedBy(seq_nr);
  }

  /**
   * Field lines are indented by indent plus two spaces and the closing brace by indent. With
   * indent 0 the first field line reads "  action = ..." followed by a comma, and no newline
   * follows the closing brace.
   */
  public void print(PrintStream os, int indent)
  {
    os.println("{ -- SEQUENCE --");

    for (int ii = 0; ii < indent + 2; ++ii) {
      os.print(' ');
    }
    os.print("action = ");
    try {
      // A write failure prints a placeholder instead, so one bad field does not stop the rest of
      // the output.
      new FormatedOutputStream(os).write(this.action);
    }
    catch (IOException ex) {
      os.print("( unprintable OCTET STRING value )");
    }
    os.println(',');
    for (int ii = 0; ii < indent + 2; ++ii) {
      os.print(' ');
    }
    os.print("id = ");
    try {
      new FormatedOutputStream(os).write(this.id);
    }
    catch (IOException ex) {
      os.print("( unprintable OCTET STRING value )");
    }
    os.println(',');
    for (int ii = 0; ii < indent + 2; ++ii) {
      os.print(' ');
    }
    os.print("sourceip = ");
    try {
      new FormatedOutputStream(os).write(this.sourceip);
    }
    catch (IOException ex) {
      os.print("( unprintable OCTET STRING value )");
    }
    os.println(',');

    if (this.targetip != null)
    {
      for (int ii = 0; ii < indent + 2; ++ii) {
        os.print(' ');
      }
      os.print("targetip = ");
      try {
        new FormatedOutputStream(os).write(this.targetip);
      }
      catch (IOException ex) {
        os.print("( unprintable OCTET STRING value )");
      }
      os.println(',');
    }
    for (int ii = 0; ii < indent + 2; ++ii) {
      os.print(' ');
    }
    os.print("path = ");
    try {
      new FormatedOutputStream(os).write(this.path);
    }
    catch (IOException ex) {
      os.print("( unprintable OCTET STRING value )");
    }
    os.println();

    for (int ii = 0; ii < indent; ++ii) {
      os.print(' ');
    }
    os.print('}');
  }

  public void print(PrintStream os)
  {
    print(os, 0);
  }
}
