/*
 * algorithmId writes itself into the sequence first, and keyData follows as the bit string.
 */
package app.text;

import nts.*;

/**
 * Writes a SubjectPublicKeyInfo: SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }.
 */
public class KeyInfoEncoder {
    public ValueNode algorithmId;
    public byte[] keyData;

    public byte[] encode() {
        DerParser seq = new DerParser();
        algorithmId.writeTo(seq);
        seq.writeBitStringBytes(keyData, 3);
        // The SEQUENCE tag is set last, after both members are written.
        seq.setSequenceTag();
        return seq.getEncodedBytes();
    }
}
