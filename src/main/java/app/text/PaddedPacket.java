/*
 * Strips a decoded DATA frame's padding and keeps only the data bytes in payloadBytes.
 */
package app.text;

/** HTTP/2 DATA frame: the data without its padding (flag 8: a pad-length byte first); flag 1 ends the stream. */
public class PaddedPacket extends BasePacket {
    public byte[] payloadBytes = Flags.EMPTY_BYTES;

    @Override
    public void decode(byte[] data) {
        super.decode(data);
        // padding counts the pad-length byte plus the pad bytes: pad-length 3 in a 10-byte payload
        // leaves 6 data bytes from offset 1.
        int padding = (flags & 0x8) == 8 ? (payload[0] & 0xff) + 1 : 0;
        payloadBytes = Codec.copyRange(payload, padding == 0 ? 0 : 1, length - padding);
    }

    public boolean isCompressed() {
        return (flags & 1) == 1;
    }
}
