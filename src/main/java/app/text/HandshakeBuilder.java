/*
 * Checks a chain, built as the leaf and then its distinct issuers, for date and signature links
 * and for an anchor. It gathers each failed check as a bit in the result instead of stopping at
 * the first one.
 */
package app.text;

import java.security.cert.X509Certificate;
import java.util.Vector;
import nts.CertificateChain;

/**
 * Checks a certificate chain: each certificate in date and signed by the next; the last one
 * signed by a trusted certificate, or, with no trusted list and flag 0x10, by itself.
 * validate answers 0 or the failed checks' bits: 1 signature, 2 date, 4 untrusted.
 */
public class HandshakeBuilder {
    /**
     * Trusted anchors; when this is null or empty, only a self-signed last certificate with flag
     * 0x10 can be trusted.
     */
    public Vector certificates;

    public int validate(CertificateChain chain, String host, int flags) {
        Vector<X509Certificate> certs = new Vector<>();
        X509Certificate own = chain.store == null ? null : chain.store.getCertificate();
        if (own != null)
            certs.add(own);
        CertificateChain[] issuers = chain.getIssuers();
        if (issuers != null)
            for (CertificateChain issuer : issuers) {
                X509Certificate cert = issuer.store == null ? null : issuer.store.getCertificate();
                // Duplicates are skipped by equals, so a leaf that is also listed among the
                // issuers appears only once.
                if (cert != null && !certs.contains(cert))
                    certs.add(cert);
            }
        if (certs.isEmpty())
            return 1;
        int result = 0;
        for (int i = 0; i < certs.size(); i++) {
            try {
                certs.get(i).checkValidity();
            } catch (Exception e) {
                result |= 2;
            }
            // Each certificate must verify under the next one's key. Example: three certificates
            // check 0 against 1 and 1 against 2; the last has no next.
            if (i + 1 < certs.size() && !signedBy(certs.get(i), certs.get(i + 1)))
                result |= 1;
        }
        X509Certificate last = certs.lastElement();
        boolean trusted = false;
        if (certificates != null && certificates.size() > 0) {
            for (Object anchor : certificates)
                if (anchor instanceof X509Certificate && (anchor.equals(last) || signedBy(last, (X509Certificate) anchor)))
                    trusted = true;
        } else {
            trusted = (flags & 0x10) != 0 && signedBy(last, last);
        }
        // Example: an expired intermediate plus no matching anchor gives 2 | 4 = 6.
        return trusted ? result : result | 4;
    }

    /**
     * Any verification failure, including an unsupported key or algorithm, counts as "not signed".
     */
    private static boolean signedBy(X509Certificate cert, X509Certificate issuer) {
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
