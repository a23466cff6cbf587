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
        PacketBuffer eb = new PacketBuffer(payload);
        version = eb.readInt();
    }

    @Override
    public byte[] encode()
    {
        PacketBuffer b = new PacketBuffer();
        b.writeInt(version);
        type = 3;
        payload = b.toByteArray();
        return super.encode();
    }
}
