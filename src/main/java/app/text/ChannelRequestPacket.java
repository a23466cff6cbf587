package app.text;

/** HTTP/2 WINDOW_UPDATE frame: a 31-bit window increment. */
public class ChannelRequestPacket extends BasePacket {
    public int windowSize = 0;

    @Override
    public void decode(byte[] data) {
        super.decode(data);
        // Another length is the caller's frame-size error, so it is not read here.
        if (length == 4) {
            windowSize = new ByteReader(payload).readInt() & 0x7fffffff;
        }
    }

    @Override
    public byte[] encode() {
        ByteReader writer = new ByteReader();
        writer.writeInt(windowSize);
        type = 8;
        payload = writer.toByteArray();
        return super.encode();
    }
}
