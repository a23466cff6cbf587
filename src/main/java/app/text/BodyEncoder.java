/*
 * Encodes and decodes a tag-48 element that holds a header value followed by a tagged body byte
 * string, in that order.
 */
package app.text;

import nts.*;

public class BodyEncoder extends BerReader {
    public ValueNode headerCodec = new ValueNode();

    public BodyCodec bodyCodec = new BodyCodec();

    public BodyEncoder() {
        this.expectedTag = 48;
    }

    @Override
    public void writeTo(DerParser buffer) {
        DerParser tempBuffer = new DerParser();
        this.headerCodec.writeTo(tempBuffer);
        // The body's content bytes go in under the body's own tag, not through a writeTo call on
        // the body.
        tempBuffer.writeTagBytes(this.bodyCodec.content, this.bodyCodec.expectedTag);
        tempBuffer.tagOverride = this.expectedTag;
        buffer.writeRaw(tempBuffer.toEncoded());
    }

    @Override
    public int readContent(byte[] data, int offset) {
        offset = this.headerCodec.decode(data, offset);
        // An incomplete part stops decoding early and returns the offset reached, which skips the
        // end-of-contents check.
        if (!this.headerCodec.done)
            return offset;
        offset = this.bodyCodec.decode(data, offset);
        if (!this.bodyCodec.done)
            return offset;
        return readEndOfContents(data, offset);
    }
}
