/*
 * Converts between the stores' encoded objects and JDK security types. Certificates go through a
 * JDK X.509 CertificateFactory, and failures become CodedException 271. parseBundle turns input
 * bytes or a named file into one ChainEntry. It tries PKCS#12 first, then falls back to a list of
 * certificates. Private keys enter as PKCS#8: parseKeyText picks the key type from the algorithm
 * OID, and setKeyData copies the parts of each key type into the container's matching slot. The
 * remaining helpers map chains to exported key objects, run PBES2 encryption, and convert
 * GeneralNames to and from comma-separated text.
 */
package app.text;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Vector;
import javax.security.auth.x500.X500Principal;

import nts.*;

/**
 * Certificate and key helpers of the key stores and chains: parsing (JDK X.509), PEM bundles,
 * PKCS#8 keys into KeyContainers, PBES2 decryption.
 */
public class CertUtil {
    public static final String ERROR_TEXT = OpaqueText.token("CertUtil.ERROR_TEXT", 0, 0, 0);
    public static final String longText = OpaqueText.token("CertUtil.longText", 0, 0, 0);

    public static X509Certificate parseCertificate(byte[] data) {
        try {
            // Any failure, including bytes that are not a certificate, is thrown as code 271.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
        } catch (Exception e) {
            throw new CodedException(271, CodedException.messageOf(e));
        }
    }

    /** Whether the certificate's signature verifies with the public key of the issuer's certificate. */
    public static boolean decryptMessage(byte[] certificate, byte[] issuer) {
        try {
            // verify() throws on a signature mismatch, and parseCertificate throws on bad bytes.
            // The catch turns both into false.
            parseCertificate(certificate).verify(parseCertificate(issuer).getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The file's bytes, or an empty array when it cannot be read. */
    public static byte[] readFileBytes(String path) {
        try {
            // A missing or unreadable path gives an empty array, which parseBundle reads as "not a
            // file".
            return Files.readAllBytes(Paths.get(path));
        } catch (Exception e) {
            return Flags.EMPTY_BYTES;
        }
    }

    /** A distinguished name in RFC 2253 form; text that is not a name is only trimmed. */
    public static String normalizeDn(String dn) {
        try {
            // Normalising both sides lets differently spaced names match. For example, "CN=a, O=b"
            // becomes "CN=a,O=b".
            return new X500Principal(dn).getName();
        } catch (Exception e) {
            return dn.trim();
        }
    }

    public static String digestToHex(String algorithm, byte[] data) {
        return Codec.encodeHexString(Bytes.digest(algorithm, data));
    }

    public static KeyStore loadKeyStore(int type, String provider) throws Exception {
        return KeyStore.getInstance(KeyStore.getDefaultType());
    }

    public static KeyFactory getKeyFactory(String algorithm) throws Exception {
        return KeyFactory.getInstance(algorithm);
    }

    /** Index of the first certificate (or ByteValue) whose subject contains alias, or -1. */
    public static int findCertificateIndex(Vector certs, String alias) {
        String wanted = normalizeDn(alias);
        for (int i = 0; i < certs.size(); i++) {
            Object item = certs.get(i);
            CertificateEntry cert = item instanceof ByteValue ? ((ByteValue) item).value : (CertificateEntry) item;
            // The match is a substring test, so the alias "CN=a" also matches the subject
            // "CN=ab,O=x". The first match wins.
            if (cert != null && normalizeDn(CertKeyStore.subjectName(cert)).indexOf(wanted) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** Orders key entries by alias. */
    public static void sortPairs(Vector entries) {
        // Sorts the vector in place using case-sensitive String order. A null alias throws.
        Collections.sort(entries, (a, b) -> ((KeyEntry) a).alias.compareTo(((KeyEntry) b).alias));
    }

    /**
     * Reads a bundle into chain entries: a PKCS#12 store, or PEM certificates. Data that is
     * neither is taken as a file name (isFile) and its file is read. type gets 3 for store data
     * and 2 for a store file.
     */
    public static void parseBundle(CertChain chain, byte[] data, String password, ByteSink buffer, boolean[] isFile, int[] type) {
        byte[] bytes = data;
        // Store data is marked as type 3 unless the input turns out to name a readable file.
        type[0] = 3;
        // Bytes that are neither well-formed DER nor contain a PEM marker are taken as a file
        // name. If that file is empty or unreadable, the original bytes and type 3 are kept.
        if (!DerParser.isWellFormed(bytes) && Codec.toStringTrimNull(bytes).indexOf("-----BEGIN") < 0) {
            byte[] file = readFileBytes(Codec.toStringTrimNull(bytes));
            if (file.length > 0) {
                isFile[0] = true;
                type[0] = 2;
                bytes = file;
            }
        }
        ChainEntry entry = new ChainEntry();
        try {
            // PKCS#12 is tried first. Any RuntimeException from the loader sends the same bytes to
            // the certificate reader instead.
            Pkcs12Loader loader = new Pkcs12Loader();
            loader.load(bytes, password);
            entry.pkcs12 = loader;
        } catch (RuntimeException e) {
            entry.itemList = new ItemList();
            try {
                // The X.509 factory reads a series of DER or PEM certificates. Each one is
                // re-decoded into a CertificateEntry.
                for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(bytes))) {
                    CertificateEntry item = new CertificateEntry();
                    item.decodeComplete(cert.getEncoded());
                    entry.itemList.items.add(item);
                }
            } catch (Exception notCerts) {
                // Bytes that are neither a store nor certificates end with code 271, and the chain
                // is left unchanged.
                throw new CodedException(271, CodedException.messageOf(notCerts));
            }
            // If no certificates were found, first stays null. Otherwise it wraps the first
            // certificate read.
            entry.itemList.first = entry.itemList.items.isEmpty() ? null : new ByteValue((CertificateEntry) entry.itemList.items.get(0));
        }
        // The entry is appended only when one of the two readers succeeded.
        chain.entries.add(entry);
    }

    /** Reads a PEM private key (PKCS#8) into container. */
    public static void parseKeyText(KeyContainer container, String text) {
        // Removes every dash-delimited marker line, so only the base64 body is decoded.
        String body = text.replaceAll("-----[^-]*-----", "");
        byte[] der = Codec.decodeBase64(Codec.encodeWithDefaultCharset(body));
        EncryptedContentInfo info = new EncryptedContentInfo();
        info.decodeComplete(der);
        String oid = info.algorithm.header.value;
        // The algorithm OID picks RSA, DSA or EC. Any other OID is treated as type 4.
        int type = oid.equals(KeyAlgorithmNames.stringConstant03) ? 1 : oid.equals(KeyAlgorithmNames.stringConstant01) ? 2
                : oid.equals(KeyAlgorithmNames.stringConstant15) ? 3 : 4;
        setKeyData(container, type, der);
    }

    /** Fills container from a PKCS#8 encoding: 1 RSA, 2 DSA, 3 EC, 4 Edwards/Montgomery. */
    public static void setKeyData(KeyContainer container, int type, byte[] der) {
        EncryptedContentInfo info = new EncryptedContentInfo();
        info.decodeComplete(der);
        // The container is reset and its type is set before any key part is copied in.
        container.reset();
        container.type = type;
        if (type == 1) {
            RsaPrivateKeyStruct rsa = new RsaPrivateKeyStruct();
            // The PKCS#8 privateKey OCTET STRING wraps an RSAPrivateKey, whose INTEGER contents
            // are copied as-is.
            rsa.decodeComplete(info.content.content);
            EcPrivateKeyData k = container.rsaKey;
            k.modulus = rsa.modulus.content;
            k.publicExponent = rsa.publicExponent.content;
            k.privateExponent = rsa.privateExponent.content;
            k.primeP = rsa.prime1.content;
            k.primeQ = rsa.prime2.content;
            k.primeExponentP = rsa.exponent1.content;
            k.primeExponentQ = rsa.exponent2.content;
            k.crtCoefficient = rsa.coefficient.content;
        } else if (type == 2) {
            DsaParams params = new DsaParams();
            // The DSA domain parameters come from the AlgorithmIdentifier's parameters, and the
            // private value from the OCTET STRING.
            params.decodeComplete(info.algorithm.body.encodeBytes());
            Dispatcher x = new Dispatcher();
            x.decodeComplete(info.content.content);
            container.dhKey.primaryBytes = params.firstStage.content;
            container.dhKey.secondaryBytes = params.secondStage.content;
            container.dhKey.thirdBytes = params.thirdStage.content;
            container.dhKey.fifthBytes = x.content;
        } else {
            KeyPayload key = type == 3 ? container.ecKey : container.edKey;
            DerParser inner = new DerParser(info.content.content);
            if (type == 3) {
                // ECPrivateKey: SEQUENCE { version, privateKey OCTET STRING, [0] curve, [1] public key }
                inner.decodeRecursively();
                // For EC keys the curve is read from the OID in the algorithm parameters.
                key.setTypeByName(new DerParser(info.algorithm.body.encodeBytes()).readOid());
                // Child 1 of the ECPrivateKey sequence is its privateKey OCTET STRING.
                key.privateScalar = inner.getChild(1).readContent();
            } else {
                // For the other types the algorithm OID itself names the key type, and the content
                // is read as one primitive.
                key.setTypeByName(info.algorithm.header.value);
                key.rawPrivate = inner.readContent();
            }
            key.decodeIfNeeded();
        }
    }

    /** The JCA private key of an EC container (type 3), built as AsymmetricCrypto builds one. */
    public static KeyPair buildKeyPair(KeyContainer container, Object lock) {
        // Locks on the caller's object, so callers sharing that object build key pairs one at a
        // time.
        synchronized (lock) {
            KeyPayload k = container.getEcKey();
            // The KeyPair is built with only its private half. The public half is null.
            return new KeyPair(null, new EcPrivateKeyImpl(
                    AsymmetricCrypto.toBigInteger(k.isLegacyType() ? k.privateScalar : k.rawPublic),
                    AsymmetricCrypto.toBigInteger(k.publicX), AsymmetricCrypto.toBigInteger(k.publicY),
                    EcCurveUtil.specFromCurveId(k.typeId), KeyPayload.typeNameFromId(k.typeId)));
        }
    }

    /**
     * PBES2: the key is PBKDF2 (prf, iterations, salt) over the password, as long as the
     * cipher's key; the cipher runs in CBC with PKCS#5 padding over data.
     */
    public static byte[] crypt(byte[] data, String password, String cipher, byte[] salt, boolean encrypt, String prf,
                               int iterations, byte[] iv) {
        CipherEngine2 engine = Bytes.parseKey(cipher);
        // The derived key length follows the cipher's key size, for example 256 bits gives 32
        // bytes.
        byte[] key = Bytes.pbkdf2Checked(iterations, prf, Codec.encodeWithDefaultCharset(password), salt, engine.keyBits / 8);
        engine.mode = 1;
        engine.padding = 2;
        // The whole buffer goes through doFinal at once, so the padding is added on encryption and
        // removed on decryption.
        return (encrypt ? engine.createEncryptor(key, iv) : engine.createDecryptor(key, iv)).doFinal(data, 0, data.length);
    }

    /** Adds a chain for each certificate of the PEM text to issuers. */
    public static void buildChain(CertificateChain self, String pem, Vector issuers) throws Exception {
        // Each certificate in the text becomes its own chain, added to issuers in text order.
        for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(
                new ByteArrayInputStream(Codec.encodeWithDefaultCharset(pem)))) {
            CertificateChain chain = new CertificateChain();
            chain.setCertificate((X509Certificate) cert);
            issuers.add(chain);
        }
    }

    /** GeneralNames text: the names of the encoded sequence, joined by ", ". */
    public static String formatGeneralNames(byte[] encoded) {
        DerParser names = new DerParser(encoded);
        names.decodeChildren();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.childCount(); i++) {
            // Only each name's content bytes are printed and its tag is ignored. Two dNSNames
            // "a.test" and "b.test" give "a.test, b.test".
            sb.append(i > 0 ? ", " : "").append(Codec.bytesToString(names.getChild(i).readContent()));
        }
        return sb.toString();
    }

    /** GeneralNames from text: each name separated by commas becomes a dNSName ([2]). */
    public static BerReader parseEntries(String text) {
        DerParser seq = new DerParser();
        for (String name : Codec.splitTokens(text, ",", true, false)) {
            // 0x82 is the context tag [2], primitive, which is dNSName. Each name is trimmed
            // before encoding.
            seq.writeTagBytes(Codec.encodeWithDefaultCharset(name.trim()), 0x82);
        }
        BerReader names = new BerReader();
        // Tag 48 marks a SEQUENCE whose content is the names written above, in order.
        names.expectedTag = 48;
        names.content = seq.getEncodedBytes();
        return names;
    }

    /** The chain's RSA key (an EcPrivateKeyData): the public values, and the private ones unless publicOnly. */
    public static Object extractRsaKey(CertificateChain chain, boolean publicOnly) {
        // A private key is looked up only when publicOnly is false and the chain has a store.
        java.security.PrivateKey priv = publicOnly || chain.store == null ? null : chain.store.getPrivateKey(chain.keyAlias);
        return new AsymmetricCrypto("").exportKey(priv, chain.getPublicKey());
    }

    /** The chain's EC key as a KeyPayload (typeId the curve id), with its private scalar when the store has it. */
    public static Object buildEcKeyData(CertificateChain chain) {
        java.security.PublicKey pub = chain.getPublicKey();
        AsymmetricCrypto crypto = new AsymmetricCrypto("");
        if (pub instanceof java.security.interfaces.ECPublicKey) {
            java.security.spec.EllipticCurve curve = ((java.security.interfaces.ECPublicKey) pub).getParams().getCurve();
            // Curve ids 0 to 10 are tried. The last one whose curve equals the key's curve is
            // kept, and with no match curveId keeps its default.
            for (int id = 0; id <= 10; id++) {
                java.security.spec.ECParameterSpec spec = EcCurveUtil.specFromCurveIdUnchecked(id);
                if (spec != null && spec.getCurve().equals(curve))
                    crypto.curveId = id;
            }
        }
        return crypto.exportKey(chain.store == null ? null : chain.store.getPrivateKey(chain.keyAlias), pub);
    }

    /** The bits a chain check failed with (HandshakeBuilder.validate), as text. */
    public static String formatFlags(int flags) {
        // A negative value prints as eight hex digits in two's complement. For example, 32 prints
        // as "0x20".
        return "0x" + Integer.toHexString(flags);
    }
}
