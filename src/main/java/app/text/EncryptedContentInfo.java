/*
 * Reads and writes the private-key sequence through three member readers. Any bytes after the key
 * inside the sequence are kept as one raw block, so a read-then-written value keeps them.
 */
package app.text;

import nts.*;

/**
 * PKCS#8 PrivateKeyInfo: SEQUENCE { version INTEGER, privateKeyAlgorithm AlgorithmIdentifier,
 * privateKey OCTET STRING, ... }. What follows the key (attributes, public key) is kept encoded
 * in parameters.
 */
public class EncryptedContentInfo extends BerReader {
    public Asn1Integer version = new Asn1Integer();
    public ValueNode algorithm = new ValueNode();
    public PlainDataPacket content = new PlainDataPacket();
    /**
     * Stays null when nothing follows the key, and then nothing is written after it.
     */
    public byte[] parameters = null;

    public EncryptedContentInfo() {
        expectedTag = 48;
    }

    @Override
    public void writeTo(DerParser parser) {
        DerParser seq = new DerParser();
        version.writeTo(seq);
        algorithm.writeTo(seq);
        content.writeTo(seq);
        if (parameters != null) {
            // The kept trailing bytes go out exactly as read, after the key.
            seq.writeRaw(parameters);
        }
        seq.tagOverride = expectedTag;
        parser.writeEncoded(seq.toEncoded());
    }

    @Override
    public int readContent(byte[] data, int pos) {
        // The fields are read in order, and reading stops at the first one that did not finish.
        for (BerReader field : new BerReader[] {version, algorithm, content}) {
            pos = field.decode(data, pos);
            if (!field.done) {
                return pos;
            }
        }
        // This holds only for a definite length that lies within data. Example: contentStart 2,
        // contentLength 40 and pos 30 copy bytes 30 to 41 and move pos to 42.
        if (!indefinite && pos < contentStart + contentLength && contentStart + contentLength <= data.length) {
            parameters = Codec.copyRange(data, pos, contentStart + contentLength - pos);
            pos = contentStart + contentLength;
        }
        return readEndOfContents(data, pos);
    }
}
