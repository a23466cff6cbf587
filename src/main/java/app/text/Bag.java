/*
 * It reuses BagEntry's reading of the type and the [0] value, but picks the value reader by
 * content type instead of by the inner tag. It then reads the optional attribute set before the
 * end of the sequence.
 */
package app.text;

import nts.*;

/**
 * PKCS#12 SafeBag: SEQUENCE { bagId OID, bagValue [0] EXPLICIT, bagAttributes SET OF Attribute
 * OPTIONAL }. The value is read by bag type: key bag, shrouded key bag or certificate bag.
 */
public class Bag extends BagEntry {
    public ChainedFilter attributes = new ChainedFilter() {
        public BerReader createChunk() {
            return new Attribute();
        }
    };

    @Override
    public BerReader newValue(byte[] data, int pos) {
        String id = contentType.value;
        if (id.equals(KeyAlgorithmNames.stringConstant40)) {
            return new CallbackRef();
        }
        if (id.equals(KeyAlgorithmNames.stringConstant41)) {
            return new TwoFieldSequence();
        }
        if (id.equals(KeyAlgorithmNames.stringConstant42)) {
            return new PkcsEncryptedData();
        }
        // Any other content type gets a plain BerReader with checkTag turned off.
        BerReader other = new BerReader();
        other.checkTag = false;
        return other;
    }

    @Override
    public int readValueEnd(byte[] data, int pos) {
        // When the sequence ends right after the value, the attributes are skipped. An unfinished
        // attribute set returns its position so the next call can resume.
        if (!atContentEnd(data, pos)) {
            pos = attributes.decode(data, pos);
            if (!attributes.done) {
                return pos;
            }
        }
        return readEndOfContents(data, pos);
    }

    @Override
    public void writeTo(DerParser parser) {
        DerParser seq = new DerParser();
        contentType.writeTo(seq);
        bagValue.writeTo(seq);
        // Attributes are written only once done, so an entry without them encodes as type and
        // value alone.
        if (attributes.done) {
            attributes.writeTo(seq);
        }
        seq.tagOverride = expectedTag;
        parser.writeEncoded(seq.toEncoded());
    }
}
