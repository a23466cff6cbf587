package app.text;

import nts.*;

public class PkcsEncryptedData extends BerReader {
    public AlgorithmIdentifier encryption;
    public ChainedCodec mac;

    public PkcsEncryptedData() {
        this.encryption = new AlgorithmIdentifier();
        this.mac = new ChainedCodec(160);
        super.expectedTag = 48;
    }

    @Override
    public void writeTo(DerParser target) {
        DerParser sequence = new DerParser();
        sequence.writeObjectId(this.encryption.algorithm);
        this.mac.writeTo(sequence);
        sequence.tagOverride = super.expectedTag;
        target.writeRaw(sequence.toEncoded());
    }

    @Override
    public int readContent(byte[] input, int offset) {
        offset = this.encryption.decode(input, offset);
        // Without parameters nothing more is read and the end-of-contents marker is not consumed.
        if (!this.encryption.hasParams) {
            return offset;
        } else {
            if (this.encryption.algorithm.equals(KeyAlgorithmNames.macAlgorithm)) {
                offset = this.mac.processWithNext(input, offset, new DefaultLongStateHash());
                // Returns early when the MAC part is not done, leaving the end marker unread.
                if (!this.mac.done) {
                    return offset;
                }
            } else {
                // the exception is created but not thrown; other algorithms are skipped
                new CodedException(224, LiteralTable.formatTriple9(159, 44, 91) + this.encryption.algorithm);
            }

            return this.readEndOfContents(input, offset);
        }
    }
}
