/*
 * Reads a GOAWAY payload into three fields after BasePacket.decode.
 */
package app.text;

/** HTTP/2 GOAWAY frame: width is the last stream id, height the error code, pixels the debug data (null when none). */
public class ImageBlock extends BasePacket {
    public int width = 0;
    public int height = 0;
    public byte[] pixels = null;

    @Override
    public void decode(byte[] data) {
        super.decode(data);
        ByteReader reader = new ByteReader(payload);
        // The top bit of the last stream id is reserved, so it is masked off.
        width = reader.readInt() & 0x7fffffff;
        height = reader.readInt();
        pixels = reader.remaining() > 0 ? reader.remainingBytes() : null;
    }
}
