/*
 * Holds the state shared by the key stores: the store type, the passwords, the alias in use, an
 * entry list and one certificate encoding. Used alone, only type 9 carries data. setKeyEntry(9, …)
 * stores a certificate's encoding in certData. getCertificate() and findCredentials() parse
 * certData again on each call. The certificate helpers parse a CertificateEntry's encoding with
 * the JDK and read the subject, issuer, serial or public key from it.
 */
package app.text;

import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

import nts.*;

/**
 * Base of the key stores. Used alone it stands in for the host's system certificate stores
 * (types 6 and above), which a device would provide: they hold no entries; type 9 holds the one
 * certificate whose encoding it is given. Subclasses fill
 * entries (KeyEntry) and use the certificate helpers.
 */
public class CertKeyStore implements KeyStoreBackend {
    public static final Object LOCK = new Object();
    /**
     * Set by setKeyEntry. Only 9 changes what findCredentials returns.
     */
    public int entryType = 0;
    public String storePassword = "";
    public String password = "";
    public String currentAlias = "";
    /**
     * An empty array means no certificate, so getCertificate() returns null.
     */
    public byte[] certData = Flags.EMPTY_BYTES;
    public Vector entries = new Vector();
    public Hashtable attributes = new Hashtable();

    public static String subjectName(CertificateEntry cert) {
        // Parses the full encoding on every call, and a parse failure surfaces as CodedException
        // 271.
        return CertUtil.parseCertificate(cert.encodeBytes()).getSubjectX500Principal().getName();
    }

    /** The subject key identifier extension's value, or an empty array. */
    public byte[] getKeyIdentifier(CertificateEntry cert) {
        byte[] ext = CertUtil.parseCertificate(cert.encodeBytes()).getExtensionValue("2.5.29.14");
        if (ext == null) {
            return Flags.EMPTY_BYTES;
        }
        // OCTET STRING holding the KeyIdentifier OCTET STRING
        PlainDataPacket outer = new PlainDataPacket();
        outer.decodeComplete(ext);
        PlainDataPacket id = new PlainDataPacket();
        id.decodeComplete(outer.content);
        return id.content;
    }

    public PublicKey getPublicKeyOf(CertificateEntry cert) {
        return CertUtil.parseCertificate(cert.encodeBytes()).getPublicKey();
    }

    public String getIssuerName(CertificateEntry cert) {
        return CertUtil.parseCertificate(cert.encodeBytes()).getIssuerX500Principal().getName();
    }

    public String getSerialNumber(CertificateEntry cert) {
        // The serial is lowercase hexadecimal without leading zeros, for example 255 becomes "ff".
        return CertUtil.parseCertificate(cert.encodeBytes()).getSerialNumber().toString(16);
    }

    /**
     * Finds the credentials of an entry of the store: the one certificate a type 9 store holds;
     * a host store has no entries and finds none.
     */
    public DigestCredentials findCredentials(String subject, String issuer, String alias, byte[] key, String sealedName) {
        // subject, issuer, alias, key and sealedName do not affect the lookup. Only entryType and
        // certData decide the result.
        X509Certificate cert = entryType == 9 ? getCertificate() : null;
        if (cert == null) {
            return null;
        }
        DigestCredentials credentials = new DigestCredentials();
        try {
            credentials.setPayload(cert.getEncoded());
        } catch (Exception e) {
            // A failure to encode the certificate takes the same code, 271, as a failure to parse
            // it.
            throw new CodedException(271, CodedException.messageOf(e));
        }
        return credentials;
    }

    public Certificate[] getCertificateChain(String alias) {
        return null;
    }

    public String getKeyDigest(String alias, byte[] data) {
        return "";
    }

    public boolean containsAlias(String alias) {
        return false;
    }

    public int size() {
        return entries.size();
    }

    public PublicKey recoverPublicKey(String alias, byte[] data) {
        return null;
    }

    /** Type 9 is one certificate's encoding (CertificateChain(byte[])); the others name host stores. */
    public void setKeyEntry(int index, byte[] data, String alias) {
        entryType = index;
        if (index == 9) {
            // The encoding is parsed first, so bytes that are not an X.509 certificate throw 271
            // before certData changes.
            setCertificateEntry(CertUtil.parseCertificate(data));
        }
    }

    public void setCertificateEntry(X509Certificate certificate) {
        try {
            certData = certificate.getEncoded();
        } catch (Exception e) {
            throw new CodedException(271, CodedException.messageOf(e));
        }
    }

    public void loadFrom(KeyStoreVisitor visitor) throws KeyStoreException {
    }

    public void clear(boolean clearCerts) {
        // certData is left as it is. Only the entry list is emptied, and only when clearCerts is
        // set.
        if (clearCerts) {
            entries.clear();
        }
    }

    public CertificateChain[] getEntries(String alias) {
        return new CertificateChain[0];
    }

    public PrivateKey getPrivateKey(String alias) {
        return null;
    }

    public String getEntryType(String alias) {
        return "";
    }

    public X509Certificate getCertificate() {
        return certData.length == 0 ? null : CertUtil.parseCertificate(certData);
    }

    public DigestCredentials unwrapEntry(String alias, byte[] data) {
        // The alias is recorded first, then the lookup runs with the data as the key.
        currentAlias = alias;
        return findCredentials("", "", alias, data, null);
    }
}
