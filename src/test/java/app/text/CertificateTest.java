package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import nts.CertificateChain;
import nts.DerParser;
import org.junit.Test;

public class CertificateTest {
    private static final byte[] SHA256_RSA = HexFormat.of().parseHex("300d06092a864886f70d01010b0500");
    private static final byte[] CA_EXTENSION = HexFormat.of().parseHex("300f0603551d130101ff040530030101ff");

    private static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] p : parts)
            content.writeBytes(p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int n = content.size();
        if (n >= 128)
            out.write(n >= 256 ? 0x82 : 0x81);
        if (n >= 256)
            out.write(n >> 8);
        out.write(n & 0xff);
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }

    private static byte[] name(String cn) {
        return tlv(0x30, tlv(0x31, tlv(0x30, HexFormat.of().parseHex("0603550403"), tlv(0x0c, cn.getBytes()))));
    }

    private static byte[] time(long offset) {
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tlv(0x17, f.format(new Date(System.currentTimeMillis() + offset)).getBytes());
    }

    /** An X.509 v3 certificate (SHA-256 with RSA) built as DER, signed and parsed by the JDK. */
    private static X509Certificate certificate(String subject, String issuer, PublicKey key, PrivateKey signer,
                                               byte[] extensions) throws Exception {
        byte[] tbs = tlv(0x30, tlv(0xa0, tlv(2, new byte[]{2})), tlv(2, BigInteger.valueOf(System.nanoTime()).toByteArray()),
                SHA256_RSA, name(issuer), tlv(0x30, time(-86400000L), time(86400000L)), name(subject), key.getEncoded(),
                extensions == null ? new byte[0] : tlv(0xa3, tlv(0x30, extensions)));
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(signer);
        s.update(tbs);
        byte[] der = tlv(0x30, tbs, SHA256_RSA, tlv(3, new byte[]{0}, s.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    private static KeyPair rsaKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");   // not one that other tests install
        g.initialize(2048);
        return g.generateKeyPair();
    }

    /**
     * A certificate read by EncodedRecord (TBSCertificate, algorithm, signature) and a PKCS#8 RSA key read by
     * DerParser (its RSAPrivateKey by SequenceNode) are written back byte for byte; the fields read agree with
     * the JDK's.
     */
    @Test
    public void certificateAndKeyRoundTrip() throws Exception {
        KeyPair root = rsaKey();
        X509Certificate cert = certificate("Test Root", "Test Root", root.getPublic(), root.getPrivate(), CA_EXTENSION);

        EncodedRecord record = new EncodedRecord();
        record.decodeComplete(cert.getEncoded());
        assertEquals(cert.getVersion(), ((Asn1Integer) record.headerPart.header.next).value + 1);
        assertEquals(cert.getSerialNumber(), new BigInteger(record.headerPart.signature.prefix));
        assertEquals(cert.getSigAlgOID(), record.bodyPart.header.value);
        assertArrayEquals(cert.getSignature(), Codec.copyRange(record.trailerPart.content, 1, record.trailerPart.content.length - 1));
        assertTrue(record.headerPart.tagged3.definiteLength);
        assertArrayEquals(cert.getEncoded(), record.encodeBytes());

        byte[] pkcs8 = root.getPrivate().getEncoded();
        DerParser in = new DerParser(pkcs8);
        in.unwrap();
        int version = in.readInt();
        DerParser algorithm = in.readNested();
        String keyType = algorithm.readOid();
        byte[] parameters = algorithm.readContent();
        int parametersTag = algorithm.tag;
        byte[] key = in.readContent();
        DerParser out = new DerParser();
        out.writeInteger(version);
        DerParser id = new DerParser();
        id.writeObjectId(keyType);
        id.writeTagBytes(parameters, parametersTag);
        id.setSequenceTag();
        out.writeEncoded(id.toEncoded());
        out.writeOctetString(key);
        out.setSequenceTag();
        assertEquals("1.2.840.113549.1.1.1", keyType);
        assertArrayEquals(pkcs8, out.getEncodedBytes());
        SequenceNode rsaPrivateKey = new SequenceNode();   // SEQUENCE { version, n, e, d, p, q, dP, dQ, qInv }
        rsaPrivateKey.expectedTag = 48;
        rsaPrivateKey.decodeComplete(key);
        assertEquals(((RSAPrivateCrtKey) root.getPrivate()).getPrimeQ(), new BigInteger(rsaPrivateKey.getChunk(5).content));
        assertArrayEquals(key, rsaPrivateKey.encodeBytes());
    }

    private static boolean pkix(X509Certificate leaf, X509Certificate root) throws Exception {
        PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(root, null)));
        params.setRevocationEnabled(false);
        try {
            CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X.509").generateCertPath(List.of(leaf)), params);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static KeyStoreEntry entry(X509Certificate certificate) throws Exception {
        KeyStoreEntry entry = new KeyStoreEntry();
        entry.certificate = new CertificateEntry();
        entry.certificate.decodeComplete(certificate.getEncoded());
        return entry;
    }

    private static CertificatePathValidator validator(X509Certificate root) {
        CertificatePathValidator validator = new CertificatePathValidator();
        validator.certificates = new Vector(List.of(root));
        return validator;
    }

    /**
     * A leaf signed by the trusted root passes (0); one that names the root as its issuer but was signed by
     * another key fails with 32, the issuer-not-trusted flag. The JDK's PKIX validator agrees.
     */
    @Test
    public void pathToTrustedRoot() throws Exception {
        KeyPair rootKey = rsaKey();
        KeyPair leafKey = rsaKey();
        X509Certificate root = certificate("Test Root", "Test Root", rootKey.getPublic(), rootKey.getPrivate(), CA_EXTENSION);
        X509Certificate leaf = certificate("Leaf", "Test Root", leafKey.getPublic(), rootKey.getPrivate(), null);
        X509Certificate forged = certificate("Leaf", "Test Root", leafKey.getPublic(), rsaKey().getPrivate(), null);

        assertTrue(pkix(leaf, root));
        assertEquals(0, validator(root).validate(entry(leaf), "", 0));
        assertFalse(pkix(forged, root));
        assertEquals(32, validator(root).validate(entry(forged), "", 0));
        // a validator used again judges the new certificate, not the earlier outcome
        CertificatePathValidator validator = validator(root);
        assertEquals(0, validator.validate(entry(leaf), "", 0));
        assertEquals(32, validator.validate(entry(forged), "", 0));
    }

    /**
     * A PKCS#12 store: a subject or key identifier that no certificate has gives an empty name, and
     * the type of a first key held in a plain key bag is read from the bag.
     */
    @Test
    public void pkcs12StoreWithoutMatchOrWithAPlainKeyBag() throws Exception {
        Pkcs12KeyStore store = new Pkcs12KeyStore();
        assertEquals("", store.getKeyDigest("CN=Nobody", new byte[]{1, 2}));
        RequestInfo bag = new RequestInfo();
        bag.callback = new CallbackRef();
        bag.callback.decodeComplete(rsaKey().getPrivate().getEncoded());
        store.keyEntries.add(bag);
        assertEquals(-1, store.size());
        assertEquals("1.2.840.113549.1.1.1", store.keyType);
    }

    /** An AlgorithmIdentifier-led sequence whose algorithm SegmentEncoder does not know is refused. */
    @Test
    public void segmentOfUnknownAlgorithmIsRefused() {
        byte[] der = HexFormat.of().parseHex("3007060252030201" + "05");
        CodedException refused = org.junit.Assert.assertThrows(CodedException.class, () -> new SegmentEncoder().decodeComplete(der));
        assertEquals(224, refused.code);
    }

    /**
     * A chain whose store holds one certificate, as setCertificate (which loadChain uses for each PEM
     * certificate) makes it: a self-signed root validates alone, its store having no issuers; and
     * the store visits that certificate, as the chain built from its encoding.
     */
    @Test
    public void chainOfOneCertificate() throws Exception {
        KeyPair key = rsaKey();
        X509Certificate root = certificate("Test Root", "Test Root", key.getPublic(), key.getPrivate(), CA_EXTENSION);
        CertificateChain chain = new CertificateChain();
        chain.store = new KeyStoreEntries();
        chain.store.setCertificateEntry(root);
        assertEquals(0, new HandshakeBuilder().validate(chain, "", 0x10));
        List<byte[]> visited = new ArrayList<>();
        chain.store.loadFrom((data, alias, issuer, serial, hasKey) -> visited.add(data));
        assertEquals(1, visited.size());
        assertArrayEquals(new CertificateChain(root.getEncoded()).getEncodedData(), visited.get(0));
    }

    /**
     * DerParser writes unsigned integer bytes as a positive INTEGER (128 as 02 02 00 80), and reads
     * a definite string after a BER indefinite-length one.
     */
    @Test
    public void derIntegerAndStringAfterIndefinite() {
        DerParser out = new DerParser();
        out.writeIntegerBytes(new byte[]{(byte) 0x80});
        assertEquals(BigInteger.valueOf(128), new BigInteger(new DerParser(out.getEncodedBytes()).readContent()));
        DerParser in = new DerParser(HexFormat.of().parseHex("24800401410000040142"));
        assertArrayEquals("A".getBytes(), in.readContent());
        assertArrayEquals("B".getBytes(), in.readContent());
    }
}
