package app.text;

import nts.*;

public class PkcsEncryptedData extends BerReader {
    public ObjectIdentifier encryption;
    public ChainedCodec mac;

    public PkcsEncryptedData() {
        this.encryption = new ObjectIdentifier();
        this.mac = new ChainedCodec(160);
        super.expectedTag = 48;
    }

    @Override
    public void writeTo(DerParser target) {
        DerParser sequence = new DerParser();
        sequence.writeObjectId(this.encryption.value);
        this.mac.writeTo(sequence);
        sequence.tagOverride = super.expectedTag;
        target.writeEncoded(sequence.toEncoded());
    }

    @Override
    public int readContent(byte[] input, int offset) {
        offset = this.encryption.decode(input, offset);
        // Until the identifier is complete nothing more is read and the end-of-contents marker is not consumed.
        if (!this.encryption.done) {
            return offset;
        } else {
            if (this.encryption.value.equals(KeyAlgorithmNames.stringConstant33)) {
                offset = this.mac.processWithNext(input, offset, new DefaultLongStateHash());
                // Returns early when the MAC part is not done, leaving the end marker unread.
                if (!this.mac.done) {
                    return offset;
                }
            } else {
                // the exception is created but not thrown; other certificate types are read whole
                // without being parsed, and the callers skip them
                new CodedException(224, LiteralTable.formatTriple9(159, 44, 91) + this.encryption.value);
                offset = this.mac.decode(input, offset);
                if (!this.mac.done) {
                    return offset;
                }
            }

            return this.readEndOfContents(input, offset);
        }
    }
}
