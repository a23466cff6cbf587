/*
 * decode fills the header fields and the payload from one frame. encode writes them back out,
 * recomputing length from the payload.
 */
package app.text;

/**
 * An HTTP/2 frame: the 9-byte header (payload length 3 bytes, type, flags, stream id 4 bytes with
 * the reserved bit cleared) and the payload. Subclasses read and build their payload around it.
 */
public abstract class BasePacket {
    public int length = 0;
    public int type = 0;
    public int flags = 0;
    public int streamId = 0;
    public byte[] payload = Flags.EMPTY_BYTES;

    public void decode(byte[] data) {
        ByteReader reader = new ByteReader(data);
        length = reader.readMedium();
        type = reader.readByte() & 0xff;
        flags = reader.readByte() & 0xff;
        // The mask drops the reserved top bit, so 80 00 00 03 reads as stream 3.
        streamId = reader.readInt() & 0x7fffffff;
        payload = reader.readBytes(length);
    }

    public byte[] encode() {
        ByteReader writer = new ByteReader();
        // length is always taken from payload here, so a length set by hand is overwritten.
        length = payload.length;
        writer.writeMedium(length);
        writer.writeByte(type);
        writer.writeByte(flags);
        writer.writeInt(streamId);
        writer.writeBytes(payload);
        return writer.toByteArray();
    }
}
