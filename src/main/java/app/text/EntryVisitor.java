/*
 * Handles two event kinds for certificate checks and ignores every other value. Event 3 parses the
 * current entry's certificate and reports its names, serial number and a status to target. Event
 * 2, only while phase is 4, loads a key store file and adds its X.509 certificates to the
 * validator's static trusted set. Every failure goes to errors, so characters never throws.
 */
package app.text;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Reads certificates for a CertificatePathValidator. characters(3) reports the certificate of
 * entry to the first Callback; characters(2), in phase 4, reads the key store file whose path is
 * in data and adds its certificates to the validator's trusted ones. What can't be read goes to
 * the second Callback.
 */
public class EntryVisitor {
    public Callback target;
    public Callback errors;
    public StringBuffer buffer;
    public KeyStoreEntry entry;
    public byte[] data;
    public int phase;

    public EntryVisitor(Callback target, Callback errors) {
        this.target = target;
        this.errors = errors;
    }

    public void characters(int what) {
        try {
            if (what == 3) {
                byte[] encoded = entry.certificate.encodeBytes();
                X509Certificate cert = CertUtil.parseCertificate(encoded);
                // The base status is 32; bit 1 is added when the certificate is expired or not yet
                // valid, giving 33.
                int status = 32;
                try {
                    cert.checkValidity();
                } catch (CertificateException e) {
                    status |= 1;
                }
                target.setCertificateMatch(encoded, cert.getSubjectDN().getName(), cert.getIssuerDN().getName(),
                        cert.getSerialNumber().toString(), status, 0);
            } else if (what == 2 && phase == 4) {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                // The file path comes from decoding data, and try-with-resources closes the stream
                // even when loading fails.
                try (InputStream in = new FileInputStream(Codec.decodeDefault(data))) {
                    store.load(in, null);
                }
                for (Enumeration aliases = store.aliases(); aliases.hasMoreElements(); ) {
                    Certificate cert = store.getCertificate((String) aliases.nextElement());
                    if (cert instanceof X509Certificate) {
                        // The trusted set is static, so certificates added here reach every
                        // validator, and the same file read twice adds its certificates again.
                        CertificatePathValidator.trustedCertificates.add(cert);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null entry or data, is reported here with its
            // code and message.
            errors.notifyError(CodedException.codeOf(e), "", CodedException.messageOf(e));
        }
    }
}
