package app.text;

/**
 * PKCS#12 PFX: SEQUENCE { version INTEGER, authSafe ContentInfo, macData MacData OPTIONAL }.
 */
public class Pfx extends BerReader {
    public Asn1Integer version = new Asn1Integer();
    public BagEntry authSafe = new BagEntry();
    public BerReader macData = new BerReader();
    public int start = -1;

    public Pfx() {
        expectedTag = 48;
        macData.checkTag = false;
    }

    @Override
    public int readContent(byte[] data, int pos) {
        if (start < 0) {
            start = pos;
        }
        for (BerReader field : new BerReader[] {version, authSafe}) {
            pos = field.decode(data, pos);
            if (!field.done) {
                return pos;
            }
        }
        if (indefinite ? !(pos + 1 < data.length && data[pos] == 0 && data[pos + 1] == 0) : pos < start + contentLength) {
            pos = macData.decode(data, pos);
            if (!macData.done) {
                return pos;
            }
        }
        return readEndOfContents(data, pos);
    }
}
