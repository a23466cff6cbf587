/*
 * Reads an element with tag 4 by skipping its contentLength bytes unread, then marking itself
 * done.
 */
package app.text;

public class PaddingExtension
  extends BerReader
{
  public PaddingExtension()
  {
    expectedTag = 4;
  }
  
  @Override
  public int readContent(byte[] data, int offset)
  {
    done = true;
    return offset + contentLength;
  }
}
