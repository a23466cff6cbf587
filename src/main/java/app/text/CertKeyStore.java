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
 * (types 6 and above), which a device would provide: it holds no entries. Subclasses fill
 * entries (KeyEntry) and use the certificate helpers.
 */
public class CertKeyStore implements KeyStoreBackend {
    public static final Object LOCK = new Object();
    public int entryType = 0;
    public String storePassword = "";
    public String password = "";
    public String currentAlias = "";
    public byte[] certData = Flags.EMPTY_BYTES;
    public Vector entries = new Vector();
    public Hashtable attributes = new Hashtable();

    public static String subjectName(CertificateEntry cert) {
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
        return CertUtil.parseCertificate(cert.encodeBytes()).getSerialNumber().toString(16);
    }

    /** Finds the credentials of an entry of the store; a store with no entries finds none. */
    public DigestCredentials findCredentials(String subject, String issuer, String alias, byte[] key, String sealedName) {
        return null;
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

    public void setKeyEntry(int index, byte[] data, String alias) {
        entryType = index;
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
        currentAlias = alias;
        return findCredentials("", "", alias, data, null);
    }
}
