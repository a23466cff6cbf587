package app.text;

/**
 * HTTP/2 SETTINGS frame: settings 1 to 6 (header table size, push enabled, concurrent streams,
 * initial window size, frame size, header list size); -1 marks a setting the frame does not carry.
 */
public class ChannelInitPacket extends BasePacket {
    public int maxPacketSize = -1;
    public int sequenceNumber = -1;
    public int maxStreams = -1;
    public int remoteWindowSize = -1;
    public int maxPacketPayload = -1;
    public int keepAliveInterval = -1;

    @Override
    public void decode(byte[] data) {
        super.decode(data);
        ByteReader reader = new ByteReader(payload);
        while (reader.remaining() >= 6) {
            int id = reader.readShort() & 0xffff;
            int value = reader.readInt();
            switch (id) {
                case 1: maxPacketSize = value; break;
                case 2: sequenceNumber = value; break;
                case 3: maxStreams = value; break;
                case 4: remoteWindowSize = value; break;
                case 5: maxPacketPayload = value; break;
                case 6: keepAliveInterval = value; break;
                default: // unknown settings are ignored
            }
        }
    }

    @Override
    public byte[] encode() {
        ByteReader writer = new ByteReader();
        int[] values = {maxPacketSize, sequenceNumber, maxStreams, remoteWindowSize, maxPacketPayload, keepAliveInterval};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != -1) {
                writer.writeShort(i + 1);
                writer.writeInt(values[i]);
            }
        }
        type = 4;
        payload = writer.toByteArray();
        return super.encode();
    }
}
