/*
 * Byte-string element that keeps the raw bytes it read and writes them back ahead of its content.
 */
package app.text;

import nts.*;

public class ByteSegment extends Dispatcher {
    public byte[] prefix = null;

    @Override
    public void writeTo(DerParser buffer) {
        if (this.prefix != null) {
            buffer.writeTagBytes(this.prefix, this.expectedTag);
        } else {
            buffer.writeBytesTagged(this.content, this.expectedTag);
        }
    }

    @Override
    public int readContent(byte[] data, int offset) {
        // A zero-length element leaves prefix unchanged, so a fresh instance keeps null and writes
        // content.
        if (this.contentLength > 0)
            this.prefix = ByteUtils.copyRange(data, offset, this.contentLength);
        return super.readContent(data, offset);
    }
}
