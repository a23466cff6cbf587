/*
 * Holds an encoded X.509 certificate as a BER element read under the SEQUENCE tag.
 */
package app.text;

/**
 * An X.509 certificate (SEQUENCE, tag 48), kept encoded; CertUtil.parseCertificate reads it.
 */
public class CertificateEntry extends BerReader {
    public CertificateEntry() {
        expectedTag = 48;
    }
}
