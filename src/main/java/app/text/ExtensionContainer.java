/*
 * Decodes and encodes a frame, typed 5 on encode. Its body is an optional padding-length byte, a
 * four-byte int, a block that HeadersFrame.decodeItems turns into items using the connection, and
 * optional padding.
 */
package app.text;

import java.util.Vector;

public class ExtensionContainer
  extends BasePacket
{
  public int extraLength = 0;
  public int timestamp = 0;
  public byte[] payload = null;
  public Vector items = new Vector();
  public Http2Connection converter;
  
  public ExtensionContainer(Http2Connection connection)
  {
    converter = connection;
  }
  
  @Override
  public void decode(byte[] data)
  {
    super.decode(data);
    ByteReader buffer = new ByteReader(super.payload);
    int i = length;
    // Flag 0x8 marks a leading length byte followed by trailing filler
    if ((flags & 0x8) == 8)
    {
      extraLength = (buffer.readByte() & 0xFF);
      i--;
      // For example, length 20 with padding 5 leaves 20 - 1 - 5 = 14 bytes, then 10 after the int;
      // fewer than 4 means the padding claims too much.
      i -= extraLength;
    }
    if (i < 4) {
      throw new IllegalArgumentException("Padding length exceeds frame length");
    }
    timestamp = buffer.readInt();
    i -= 4;
    payload = buffer.readBytes(i);
    items = HeadersFrame.decodeItems(payload, 0, payload.length, converter);
  }
  
  @Override
  public byte[] encode()
  {
    ByteReader buffer = new ByteReader();
    if (extraLength > 0)
    {
      buffer.writeByte(extraLength);
      flags |= 0x8;
    }
    buffer.writeInt(timestamp);
    buffer.writeBytes(payload);
    // Padding is written as extraLength zero bytes after the block, and decode never reads it.
    if (extraLength > 0) {
      buffer.writeBytes(new byte[extraLength]);
    }
    type = 5;
    super.payload = buffer.toByteArray();
    return super.encode();
  }
}
