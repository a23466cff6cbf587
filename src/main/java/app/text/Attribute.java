/*
 * readContent reads the type, the value set and the end marker in that order. Each step runs only
 * once the step before is done, so a call that runs out of data returns its position and a later
 * call resumes from there.
 */
package app.text;

import nts.*;

/**
 * PKCS#9 Attribute: SEQUENCE { type OID, values SET OF ANY }.
 */
public class Attribute extends BerReader {
    public ObjectIdentifier type = new ObjectIdentifier();
    public ChainedFilter values = new ChainedFilter() {
        public BerReader createChunk() {
            return new BerReader();
        }
    };

    public Attribute() {
        expectedTag = 48;
    }

    @Override
    public int readContent(byte[] data, int pos) {
        pos = type.decode(data, pos);
        if (type.done) {
            pos = values.decode(data, pos);
            if (values.done) {
                pos = readEndOfContents(data, pos);
            }
        }
        return pos;
    }
}
