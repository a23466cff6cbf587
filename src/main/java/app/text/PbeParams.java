/*
 * Decodes the PBE parameter SEQUENCE field by field, returning the position as soon as a field is
 * not done.
 */
package app.text;

import nts.*;

/**
 * PKCS#12 PBE parameters: SEQUENCE { salt OCTET STRING, iterations INTEGER }.
 */
public class PbeParams extends BerReader {
    public PlainDataPacket first = new PlainDataPacket();
    public Asn1Integer second = new Asn1Integer();

    public PbeParams() {
        expectedTag = 48;
    }

    @Override
    public int readContent(byte[] data, int pos) {
        // second runs only after first is done, and end-of-contents is read only once both are
        // complete.
        pos = first.decode(data, pos);
        if (first.done) {
            pos = second.decode(data, pos);
            if (second.done) {
                pos = readEndOfContents(data, pos);
            }
        }
        return pos;
    }
}
