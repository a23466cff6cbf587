/*
 * Encodes and decodes two Dispatcher objects, head then tail, inside one constructed element whose
 * tag is expectedTag, set to 48 by the constructor. writeTo and readContent both keep that
 * head-before-tail order.
 */
package app.text;

import nts.*;

/**
 * Handler for two sequential ASN objects.
 */
public class SequentialCodec extends BerReader
{
  /**
   * Sets the expected tag to 48 (SEQUENCE).
   */
  public SequentialCodec()
  {
    headCodec = new Dispatcher();
    tailCodec = new Dispatcher();
    expectedTag = 48;
  }

  /**
   * The first Dispatcher in the sequence of objects.
   */
  public Dispatcher headCodec;

  /**
   * The second Dispatcher in the sequence of objects.
   */
  public Dispatcher tailCodec;

  /**
   * Encode this object and append the contents to the specified buffer.
   */
  @Override
  public void writeTo(DerParser buf)
  {
    DerParser seq = new DerParser();
    headCodec.writeTo(seq);
    tailCodec.writeTo(seq);
    // The nested content is written first, then the outer tag is applied to the whole buffer
    // before its encoding is appended to the caller's buffer.
    seq.tagOverride = expectedTag;
    buf.writeRaw(seq.toEncoded());
  }

  /**
   * Fill in the fields from the contents of the specified buffer.
   *
   * @param data the data to be converted
   * @param pos  the position in the data
   * @return the position after the data that was read
   */
  @Override
  public int readContent(byte[] data, int pos)
  {
    pos = headCodec.decode(data, pos);
    // The tail is decoded only after the head completes, and end of contents is read only after
    // the tail completes; otherwise the position where decoding stopped is returned.
    if (headCodec.done)
    {
      pos = tailCodec.decode(data, pos);
      if (tailCodec.done)
        pos = readEndOfContents(data, pos);
    }

    return pos;
  }
}
