/*
 * readContent reads the type, then reads the [0] value through bagValue with the reader that
 * newValue chooses, then calls readValueEnd, the hook that Bag overrides. Each step returns early
 * while its data is incomplete, so a later call with more data resumes where the last one stopped.
 * writeTo encodes the same fields into a separate DerParser tagged with expectedTag.
 */
package app.text;

import nts.*;

/**
 * PKCS#7 ContentInfo: SEQUENCE { contentType OID, content [0] EXPLICIT }. The content is read
 * as an OCTET STRING (data) or as a SEQUENCE (encrypted data), after its own tag.
 */
public class BagEntry extends BerReader {
    public ObjectIdentifier contentType = new ObjectIdentifier();
    public ChainedCodec bagValue = new ChainedCodec(160);

    public BagEntry() {
        expectedTag = 48;
    }

    /** The reader for the value whose [0] wrapper starts at pos, or null while its tag is not in data. */
    public BerReader newValue(byte[] data, int pos) {
        if (pos + 1 >= data.length) {
            return null;
        }
        int len = data[pos + 1] & 0xFF;
        // This skips the length after the [0] tag. A long form adds its length bytes, so for A0 82
        // 01 23 the inner tag sits at pos + 4; 0x80 and short forms add none.
        int inner = pos + 2 + (len > 0x80 ? len & 0x7F : 0);
        if (inner >= data.length) {
            return null;
        }
        // Masking with 0xDF clears the constructed bit, so both 0x04 and 0x24 select the data
        // reader.
        return (data[inner] & 0xDF) == 4 ? new PlainDataPacket() : new PairFieldEncoder();
    }

    @Override
    public void writeTo(DerParser parser) {
        DerParser seq = new DerParser();
        contentType.writeTo(seq);
        bagValue.writeTo(seq);
        seq.tagOverride = expectedTag;
        parser.writeEncoded(seq.toEncoded());
    }

    @Override
    public int readContent(byte[] data, int pos) {
        pos = contentType.decode(data, pos);
        if (!contentType.done) {
            return pos;
        }
        // The reader from an earlier call is reused, so a resumed read does not start the value
        // over.
        BerReader value = bagValue.next != null ? bagValue.next : newValue(data, pos);
        if (value == null) {
            return pos;
        }
        pos = bagValue.processWithNext(data, pos, value);
        return bagValue.next.done ? readValueEnd(data, pos) : pos;
    }

    /** Reads what follows the value; here only the end of the sequence. */
    public int readValueEnd(byte[] data, int pos) {
        return readEndOfContents(data, pos);
    }
}
