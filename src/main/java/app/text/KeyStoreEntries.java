/*
 * Answers certificate and key lookups from a java.security KeyStore loaded by setKeyEntry, or from
 * a single X509 certificate set by setCertificateEntry or found by unwrapEntry. When entryType is
 * 6 or more, most overridden methods hand off to CertKeyStore instead. setKeyEntry fixes
 * entryType, the key data and the store password, and getEntries and loadFrom later reuse them to
 * build CertificateChain objects. findCertificate is the shared search: it matches by issuer and
 * serial, by subject name or by encoded bytes, and throws code 272 when a loaded store holds no
 * match. Most lookups turn errors into null or false rather than throwing.
 */
package app.text;

import nts.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class KeyStoreEntries extends CertKeyStore {
    public KeyStore keyStore = null;

    /**
     * The certificate used when no keystore is loaded; unwrapEntry also stores here the
     * certificate it finds, and getCertificate may parse it lazily from certData.
     */
    public X509Certificate certificate = null;

    /**
     * Key password for getPrivateKey; an empty or null value means an empty password.
     */
    public String password2 = "";

    /**
     * The keys bytes accepted by setKeyEntry, after any transform for types 3 and 5; passed on to
     * each CertificateChain built from the store.
     */
    public byte[] keyData2 = Flags.EMPTY_BYTES;

    public KeyStoreEntries() {
        super();
        this.keyStore = null;
        this.certificate = null;
        this.password2 = "";
        this.keyData2 = Flags.EMPTY_BYTES;
        new Vector();
    }

    @Override
    public Certificate[] getCertificateChain(String alias) {
        if (this.entryType >= 6) {
            return super.getCertificateChain(alias);
        }
        // Any failure, including no keystore being loaded, yields null.
        try {
            return this.keyStore.getCertificateChain(alias);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getKeyDigest(String alias, byte[] certChain) {
        if (this.entryType >= 6) {
            return super.getKeyDigest(alias, certChain);
        }
        X509Certificate cert = null;
        byte[] data = Flags.EMPTY_BYTES;
        // The alias is matched as a subject name; with a loaded keystore and no match,
        // findCertificate throws code 272 rather than returning null.
        cert = findCertificate("", "", alias, certChain);
        if (cert != null) {
            PublicKey key = cert.getPublicKey();
            if (key != null) {
                data = key.getEncoded();
            }
        }
        // Without a certificate or public key, the block is built over empty bytes.
        return Codec.bytesToString(Codec.buildSignedBlock(data, CertMessages.get(370, 10, 60)));
    }

    @Override
    public boolean containsAlias(String alias) {
        if (this.entryType >= 6) {
            return super.containsAlias(alias);
        }
        try {
            // Only key entries count, so an alias holding just a certificate gives false.
            return this.keyStore.isKeyEntry(alias);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int size() {
        if (this.entryType >= 6) {
            return super.size();
        }
        // The keystore's contents do not affect this: it returns -1 when a single certificate is
        // held and 0 otherwise.
        return this.certificate != null ? -1 : 0;
    }

    /**
     * Both arguments are ignored; the held certificate's key is returned.
     */
    @Override
    public PublicKey recoverPublicKey(String keyValue, byte[] keyData) {
        if (this.entryType >= 6) {
            return super.recoverPublicKey(keyValue, keyData);
        }
        if (this.certificate != null) {
            return this.certificate.getPublicKey();
        }
        return null;
    }

    public X509Certificate findCertificate(String issuer, String serial, String user, byte[] key) {
        // Without a keystore only the held certificate can match, and only when its subject DN
        // name equals user exactly and issuer, serial and key are all empty; these three must be
        // non-null here.
        if (this.keyStore == null) {
            X509Certificate aCert =
                this.certificate;
            if (aCert != null
                && aCert.getSubjectDN().getName().equals(user)
                && issuer.length() == 0
                && serial.length() == 0
                && key.length == 0) {
                return this.certificate;
            } else {
                return null;
            }
        }
        // A search needs issuer and serial together, or a user, or key bytes; otherwise null is
        // returned without reading the store.
        if (issuer != null
            && issuer.length() != 0
            && serial != null
            && serial.length() != 0
            || user != null && user.length() != 0
            || key != null && key.length != 0) {
            if (user != null) {
                // Normalized and lowercased so the subject test below ignores case and DN
                // formatting.
                user = CertUtil.normalizeDn(user).toLowerCase();
            }
            try {
                // Aliases are tried in the store's order, and the first match wins.
                Enumeration names = this.keyStore.aliases();
                while (names.hasMoreElements()) {
                    Object obj = names.nextElement();
                    String anAlias = (String) obj;
                    if (this.keyStore.isKeyEntry(anAlias) || this.keyStore.isCertificateEntry(anAlias)) {
                        Certificate aCert2 = this.keyStore.getCertificate(anAlias);
                        if (aCert2 != null && aCert2 instanceof X509Certificate) {
                            X509Certificate x509 = (X509Certificate) aCert2;
                            // When issuer and serial are both given, the user is not consulted;
                            // the serial is compared as lowercase hex without leading zeros, e.g.
                            // 255 matches "ff".
                            if (issuer != null
                                && issuer.length() > 0
                                && serial != null
                                && serial.length() > 0) {
                                if (issuer.equals(x509.getIssuerDN().toString())
                                    && serial.equals(x509.getSerialNumber().toString(16))) {
                                    return x509;
                                }
                            } else if (user != null && user.length() > 0) {
                                // "*" matches the first X509 certificate reached; any other user
                                // matches as a substring of the normalized, lowercased subject DN.
                                if (user.equals("*")) {
                                    return x509;
                                }
                                if (CertUtil.normalizeDn(x509.getSubjectDN().toString()).toLowerCase().indexOf(user) >= 0) {
                                    return x509;
                                }
                            }
                            // When the name tests fail, the certificate's encoding is compared
                            // with key in two ways, so key bytes alone can select an entry.
                            if (Codec.sameContentText(x509.getEncoded(), key)) {
                                return x509;
                            } else {
                                if (ByteArrayBuilder.contentEquals(x509.getEncoded(), key)) {
                                    return x509;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Errors while walking the store, such as an unloaded store, become code 272 with
                // the cause's message appended.
                throw new CodedException(272, CertMessages.get(274, 35, 120) + CodedException.messageOf(e));
            }
            // Code 272 marks a store with no match; getEntries relies on this code to fall back.
            throw new CodedException(272, CertMessages.get(309, 34, 3));
        }
        return null;
    }

    @Override
    public void setKeyEntry(int type, byte[] keys, String pass2) {
        if (type >= 6) {
            super.setKeyEntry(type, keys, pass2);
            return;
        }
        InputStream is = null;
        char[] chars = null;
        // Both sources are cleared first, so a failed load leaves neither a keystore nor a
        // certificate behind.
        this.keyStore = null;
        this.certificate = null;
        // Types below 2 are rejected with code 702.
        if (type < 2) {
            throw new CodedException(702, CertMessages.get(24, 65, 41)
                + type
                + CertMessages.get(89, 10, 104));
        }
        switch (type) {
            // For types 2 and 4, keys holds a file path.
            case 2 :
            case 4 :
                try {
                    is =
                        new FileInputStream(Codec.toStringTrimNull(keys));
                } catch (Exception e) {
                    throw new CodedException(271,
                        CertMessages.get(99, 31, 71) + CodedException.messageOf(e));
                }
                break;
            case 3 :
            case 5 :
                // For types 3 and 5, keys holds the store itself; printable bytes are transformed
                // first, and the result is what keyData2 later keeps.
                if (Codec.isPrintableText(keys)) {
                    keys =
                        Codec.transformBytes(1, keys, 0, keys.length);
                }
                is = new ByteArrayInputStream(keys);
                break;
        }
        try {
            // The store is created for the type with the superclass password, then loaded with
            // pass2.
            this.keyStore = CertUtil.loadKeyStore(type, this.password);
            if (pass2 != null
                && pass2.length() > 0) {
                chars = pass2.toCharArray();
            } else if (type == 2 || type == 3) {
                throw new CodedException(271, CertMessages.get(130,
                    113,
                    80));
            }
            this.keyStore.load(is, chars);
        } catch (Exception e) {
            throw new CodedException(271, CertMessages.get(243,
                31,
                87) + CodedException.messageOf(e));
        } finally {
            // The stream is closed on every path, and a failure to close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ie) {
                }
            }
        }
        // Recorded only after a successful load; getEntries and loadFrom build chains from these
        // values.
        this.entryType = type;
        this.keyData2 = keys;
        this.storePassword = pass2;
        this.password = this.password;
    }

    @Override
    public void setCertificateEntry(X509Certificate cert) {
        // Any loaded keystore is kept and still takes precedence in findCertificate and the other
        // lookups.
        this.certificate = cert;
    }

    @Override
    public void loadFrom(KeyStoreVisitor consumer) throws KeyStoreException {
        if (this.entryType >= 6) {
            super.loadFrom(consumer);
            return;
        }
        Enumeration names;
        // With a keystore each alias is visited; certificates that are not X509 are skipped.
        if (this.keyStore != null) {
            names = this.keyStore.aliases();
        } else {
            // Without a keystore, the certificate itself is placed in the enumeration and is
            // visited directly, as a chain built from its encoding.
            Vector protocols = new Vector();
            if (this.certificate != null) {
                protocols.addElement(this.certificate);
            }
            names = protocols.elements();
        }
        while (names.hasMoreElements()) {
            Object obj = names.nextElement();
            String alias = obj instanceof String ? (String) obj : null;
            X509Certificate cert = null;
            Certificate cert0 = obj instanceof Certificate ? (Certificate) obj : null;
            if (this.keyStore != null) {
                cert0 = this.keyStore.getCertificate(alias);
            }
            if (cert0 instanceof X509Certificate) {
                cert = (X509Certificate) cert0;
                CertificateChain dCredentialList;
                try {
                    // Store entries are rebuilt from the stored type, key data, store password and
                    // subject name; a bare certificate is wrapped from its encoding.
                    dCredentialList = this.keyStore != null ? new CertificateChain(this.entryType, this.keyData2, this.storePassword, cert.getSubjectDN().getName(), Platform.EMPTY_BYTES) : new CertificateChain(cert.getEncoded());
                } catch (CertificateEncodingException e) {
                    throw new CodedException(e);
                }
                byte[] data = dCredentialList.getEncodedData();
                // The alias passed to visit is the chain's display name, not the keystore alias.
                alias = dCredentialList.getDisplayName();
                String localFqn = dCredentialList.getPublicName();
                DigestCredentials entry = dCredentialList.entry;
                // Entries without credentials report an empty type.
                String type = entry == null ? "" : entry.method;
                consumer.visit(data,
                    alias,
                    localFqn,
                    type,
                    dCredentialList.hasPrivateKey());
            }
        }
    }

    @Override
    public void clear(boolean clearCerts) {
        // With false nothing changes; entryType and the stored key data survive in both cases.
        if (clearCerts) {
            this.keyStore = null;
            this.certificate = null;
        }
    }

    @Override
    public CertificateChain[] getEntries(String alias) {
        if (this.entryType >= 6) {
            return super.getEntries(alias);
        }
        Vector dCredentialList = new Vector();
        // Each X509 certificate in the alias's chain yields one CertificateChain, looked up in the
        // store by subject name; links that are not X509 are skipped.
        Certificate[] arr = getCertificateChain(alias);
        // An alias without a chain gives no entries.
        if (arr == null) {
            return new CertificateChain[0];
        }
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] instanceof X509Certificate) {
                try {
                    dCredentialList.add(new CertificateChain(this.entryType, this.keyData2, this.storePassword, ((X509Certificate) arr[i]).getSubjectDN().getName(), Platform.EMPTY_BYTES));
                } catch (CodedException e) {
                    // Code 272 means the subject was not found, so the chain is built from the
                    // certificate's encoding instead; other codes are rethrown.
                    if (e.code == 272) {
                        try {
                            dCredentialList.add(new CertificateChain(((X509Certificate) arr[i]).getEncoded()));
                        } catch (Exception e2) {
                            throw new CodedException(e2);
                        }
                    } else {
                        throw e;
                    }
                }
            }
        }
        return (CertificateChain[]) dCredentialList.toArray(new CertificateChain[0]);
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        if (this.entryType >= 6) {
            return super.getPrivateKey(alias);
        }
        try {
            // Only key entries are read, with password2 as the key password.
            if (alias != null
                && this.keyStore.isKeyEntry(alias)) {
                char[] chars = Flags.EMPTY_CHARS;
                if (this.password2 != null
                    && this.password2.length() > 0) {
                    chars = this.password2.toCharArray();
                }
                return (PrivateKey) this.keyStore.getKey(alias,
                    chars);
            }
        } catch (UnrecoverableKeyException e) {
            // A wrong key password is reported as code 289 only for types 4 and 5; for types 2 and
            // 3 it yields null, like every other failure.
            if (this.entryType == 4
                || this.entryType == 5) {
                throw new CodedException(289, CertUtil.ERROR_TEXT
                    + CertMessages.get(380, 25, 44) + e.getMessage());
            }
        } catch (Exception exception) {
        }
        return null;
    }

    @Override
    public String getEntryType(String nameValue) {
        if (this.entryType >= 6) {
            return super.getEntryType(nameValue);
        }
        try {
            // Returns the first alias whose certificate equals the one stored under nameValue, not
            // a type; without a keystore or on error it returns null.
            if (this.keyStore != null) {
                return this.keyStore.getCertificateAlias(this.keyStore.getCertificate(nameValue));
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Override
    public X509Certificate getCertificate() {
        // The certificate is parsed from certData at most once and then reused.
        if (this.certificate == null
            && this.certData != null
            && this.certData.length > 0) {
            this.certificate =
                CertUtil.parseCertificate(this.certData);
        }
        return this.certificate;
    }

    @Override
    public DigestCredentials unwrapEntry(String tokenId, byte[] key) {
        // The alias and a copy of the key bytes are recorded first, so getCertificate can parse
        // them later even when the lookup below finds nothing.
        super.currentAlias =
            tokenId;
        super.certData =
            Codec.copyBytes(key);
        if (this.entryType >= 6) {
            return findCredentials("", "", tokenId, key, null);
        }
        X509Certificate cert = null;
        String data = "";
        // The result replaces the held certificate; in keystore mode a miss throws code 272, while
        // without a keystore it clears the held certificate and an empty DigestCredentials is
        // returned.
        this.certificate = findCertificate("", "", tokenId, key);
        cert = this.certificate;
        DigestCredentials c = new DigestCredentials();
        if (cert != null) {
            // If encoding fails, the payload and digests are taken over empty bytes.
            byte[] encoded = Flags.EMPTY_BYTES;
            try {
                encoded = cert.getEncoded();
            } catch (Exception exs) {
            }
            c.setPayload(encoded);
            CertUtil.digestToHex(CertMessages.get(343, 3, 12), encoded);
            // username and password are hex digests of the encoded certificate under two digest
            // names from the message table.
            c.username = CertUtil.digestToHex(CertMessages.get(346,
                4,
                53),
                encoded);
            c.password = CertUtil.digestToHex(CertMessages.get(350,
                6,
                33),
                encoded);
            // The validity start and end are formatted into qop and cnonce.
            Date notBefore = cert.getNotBefore();
            c.qop = DateHelper.formatDate(notBefore, DateHelper.FORMAT_SIXTH);
            Date notAfter = cert.getNotAfter();
            c.cnonce = DateHelper.formatDate(notAfter, DateHelper.FORMAT_SIXTH);
            // Critical extensions are listed before non-critical ones, each with its raw value and
            // a flag telling which set it came from.
            Vector v2 = new Vector();
            Set extensions = cert.getCriticalExtensionOIDs();
            if (extensions != null) {
                Iterator iter = extensions.iterator();
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    String extensionName = (String) obj;
                    v2.add(new Attribute2(extensionName, cert.getExtensionValue(extensionName), true));
                }
            }
            extensions = cert.getNonCriticalExtensionOIDs();
            if (extensions != null) {
                Iterator iter = extensions.iterator();
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    String extensionName = (String) obj;
                    v2.add(new Attribute2(extensionName, cert.getExtensionValue(extensionName), false));
                }
            }
            c.extraParams = v2;
            c.opaque = cert.getIssuerDN().toString();
            c.sessionSalt = cert.getIssuerX500Principal().getName(CertMessages.get(356,
                7,
                85));
            try {
                // algorithm holds the store's alias for the certificate; with a provider named BC
                // it is replaced by the store's first alias.
                if (this.keyStore != null) {
                    c.algorithm = this.keyStore.getCertificateAlias(cert);
                    if (this.keyStore.getProvider() != null
                        && "BC".equals(this.keyStore.getProvider().getName())) {
                        Enumeration aliases = this.keyStore.aliases();
                        if (aliases.hasMoreElements()) {
                            c.algorithm =
                                (String) aliases.nextElement();
                        }
                    }
                }
            } catch (Exception e1) {
            }
            PublicKey pKey = cert.getPublicKey();
            if (pKey != null) {
                encoded = pKey.getEncoded();
            }
            // uri is the public key's algorithm, or empty when the certificate has no key.
            c.uri = pKey != null ? pKey.getAlgorithm() : data;
            int nonce_cnt = 0;
            BigInteger value = null;
            PublicKey pKey2 = cert.getPublicKey();
            if (pKey2 instanceof RSAPublicKey) {
                value =
                    ((RSAPublicKey) pKey2).getModulus();
                nonce_cnt = value.bitLength();
            } else if (pKey2 instanceof DSAPublicKey) {
                value = ((DSAPublicKey) pKey2).getY();
                nonce_cnt = value.bitLength();
            }
            BigInteger smallValue = cert.getSerialNumber();
            // A negative serial is read again as the unsigned value of its two's-complement bytes,
            // e.g. -1 has the byte FF and becomes "ff".
            if (smallValue.signum() < 0) {
                smallValue = new BigInteger(1, smallValue.toByteArray());
            }
            c.method = smallValue.toString(16);
            // realm, nonceCount and sessionKey take the signature algorithm, the subject DN and
            // the subject name in a format from the message table.
            c.realm = cert.getSigAlgName();
            c.nonceCount = cert.getSubjectDN().toString();
            c.sessionKey = cert.getSubjectX500Principal().getName(CertMessages.get(363,
                7,
                10));
            int version = cert.getVersion();
            Integer.toString(version);
        }
        return c;
    }
}
