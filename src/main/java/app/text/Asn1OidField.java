/*
 * Keeps a single payload as raw bytes: decode stores all bytes left in the base class's payload,
 * and encode writes them back under type 6.
 */
package app.text;

public class Asn1OidField extends BasePacket {
    public byte[] encodedValue = null;

    @Override
    public void decode(byte[] data) {
        super.decode(data);
        this.encodedValue = new ByteReader(this.payload).remainingBytes();
    }

    @Override
    public byte[] encode() {
        ByteReader b = new ByteReader();
        b.writeBytes(this.encodedValue);
        this.type = 6;
        this.payload = b.toByteArray();
        return super.encode();
    }
}
