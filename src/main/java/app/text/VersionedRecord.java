/*
 * Packet whose payload is one int version; decode lets the base class parse first, and encode
 * builds the payload before the base encodes it.
 */
package app.text;

/*************************************************************************
 * Packet whose payload carries a single integer version.
 */
public class VersionedRecord extends BasePacket
{
    public int version = 0;

    @Override
    public void decode(byte[] data)
    {
        super.decode(data);
        ByteReader eb = new ByteReader(payload);
        version = eb.readInt();
    }

    @Override
    public byte[] encode()
    {
        ByteReader b = new ByteReader();
        b.writeInt(version);
        // The type is set on every encode, so a record always goes out as type 3.
        type = 3;
        payload = b.toByteArray();
        return super.encode();
    }
}
