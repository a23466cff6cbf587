/*
 * Wraps one inner BER element under an outer tag: decode reads the outer part through the base
 * reader, passes the rest to next, and reads the end-of-contents only once next is done.
 */
package app.text;

import nts.*;

public class ChainedCodec extends BerReader {
    public BerReader next = null;

    public ChainedCodec(int expectTag) {
        this.expectedTag = expectTag;
    }

    @Override
    public int decode(byte[] data, int offset) {
        if (this.done) {
            return offset;
        }
        int cursor = super.decode(data, offset);
        if (this.next == null) {
            // With no preset inner reader, a default one is made with tag checking off, so it
            // accepts whatever element follows.
            this.next = new BerReader();
            this.next.checkTag = false;
        }
        int innerEnd = this.next.decode(data, cursor);
        if (!this.next.done) {
            return innerEnd;
        }
        return readEndOfContents(data, innerEnd);
    }

    public int processWithNext(byte[] data, int offset, BerReader use) {
        int cursor = super.decode(data, offset);
        if (this.next == null) {
            this.next = use;
        }
        int innerEnd = this.next.decode(data, cursor);
        if (!this.next.done) {
            return innerEnd;
        }
        return readEndOfContents(data, innerEnd);
    }

    @Override
    public void writeTo(DerParser parent) {
        DerParser enc = new DerParser();
        this.next.writeTo(enc);
        enc.tagOverride = this.expectedTag;
        parent.writeEncoded(enc.toEncoded());
    }

    @Override
    public int readContent(byte[] data, int offset) {
        return offset;
    }
}
