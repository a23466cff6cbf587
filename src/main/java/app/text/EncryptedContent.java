/*
 * Reads and writes the encrypted-content sequence field by field through the three member readers,
 * in their fixed order.
 */
package app.text;

import nts.*;

/**
 * PKCS#7 EncryptedContentInfo: SEQUENCE { contentType OID, contentEncryptionAlgorithm
 * AlgorithmIdentifier, encryptedContent [0] IMPLICIT OCTET STRING }.
 */
public class EncryptedContent extends BerReader {
    public ObjectIdentifier type = new ObjectIdentifier();
    public ValueNode algorithmNode = new ValueNode();
    public PlainDataPacket encrypted = new PlainDataPacket();

    public EncryptedContent() {
        // 48 is 0x30, the DER tag of a constructed SEQUENCE.
        expectedTag = 48;
        // 0x80 is the context-specific [0] primitive tag, which replaces the OCTET STRING tag
        // under IMPLICIT tagging.
        encrypted.expectedTag = 0x80;
    }

    @Override
    public void writeTo(DerParser parser) {
        // The fields are written into a separate parser first, so the outer tag and length can
        // wrap their complete encoding.
        DerParser seq = new DerParser();
        type.writeTo(seq);
        algorithmNode.writeTo(seq);
        encrypted.writeTo(seq);
        seq.tagOverride = expectedTag;
        parser.writeEncoded(seq.toEncoded());
    }

    @Override
    public int readContent(byte[] data, int pos) {
        pos = type.decode(data, pos);
        // Each field is read only if the one before it finished; on the first incomplete one the
        // position reached so far is returned and the end-of-contents is not read.
        if (type.done) {
            pos = algorithmNode.decode(data, pos);
            if (algorithmNode.done) {
                pos = encrypted.decode(data, pos);
                if (encrypted.done) {
                    pos = readEndOfContents(data, pos);
                }
            }
        }
        return pos;
    }
}
