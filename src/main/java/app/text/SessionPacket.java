/*
 * Reads and writes a sequence number and a message type as the payload of a base packet.
 */
package app.text;

/**
 * A packet whose payload holds a sequence number and a message type.
 * <pre>
 * Session payload format:
 *   sequence number     4 byte integer
 *   message type        byte
 * </pre>
 */
public class SessionPacket extends BasePacket {

  @Override
  public void decode(byte[] data) {
    // Base decode runs first so that payload is filled before it is parsed.
    super.decode(data);
    final ByteReader reader = new ByteReader(payload);
    sequence = reader.readInt();
    // Masking gives 0 to 255, e.g. byte -1 becomes 255.
    messageType = reader.readByte() & 0xff;
  }

  @Override
  public byte[] encode() {
    final ByteReader writer = new ByteReader();
    writer.writeInt(sequence);
    writer.writeByte((byte) messageType);
    // Type and payload are set before super.encode serializes them; the byte cast keeps only the
    // low 8 bits, e.g. 300 becomes 44.
    type = 2;
    payload = writer.toByteArray();
    return super.encode();
  }

  /**
   * The packet's sequence number.
   */
  public int sequence = 0;
  /**
   * Used to identify the message type when in a session.
   */
  public int messageType = 0;
}
