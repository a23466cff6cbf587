package app.text;

public class ByteSegment extends Dispatcher {
    public byte[] prefix = null;

    @Override
    public void writeTo(BerElement buffer) {
        if (this.prefix != null) {
            buffer.writeTagBytes(this.prefix, this.tag);
        } else {
            buffer.writeBytesTagged(this.content, this.tag);
        }
    }

    @Override
    public int readContent(byte[] data, int offset) {
        if (this.length > 0)
            this.prefix = ByteUtils.copyRange(data, offset, this.length);
        return super.readContent(data, offset);
    }
}
