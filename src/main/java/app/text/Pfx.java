/*
 * Decodes a PFX in order: version, then authSafe, then macData only when content remains, then the
 * end of contents; any unfinished field returns its position early.
 */
package app.text;

/**
 * PKCS#12 PFX: SEQUENCE { version INTEGER, authSafe ContentInfo, macData MacData OPTIONAL }.
 */
public class Pfx extends BerReader {
    public Asn1Integer version = new Asn1Integer();
    public BagEntry authSafe = new BagEntry();
    public BerReader macData = new BerReader();

    public Pfx() {
        expectedTag = 48;
        // With its tag unchecked, macData accepts whatever element follows authSafe.
        macData.checkTag = false;
    }

    @Override
    public int readContent(byte[] data, int pos) {
        for (BerReader field : new BerReader[] {version, authSafe}) {
            pos = field.decode(data, pos);
            if (!field.done) {
                return pos;
            }
        }
        // macData is OPTIONAL, so it is skipped when the content already ends here.
        if (!atContentEnd(data, pos)) {
            pos = macData.decode(data, pos);
            if (!macData.done) {
                return pos;
            }
        }
        return readEndOfContents(data, pos);
    }
}
