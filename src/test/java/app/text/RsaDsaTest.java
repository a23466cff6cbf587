package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import nts.Bytes;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RsaDsaTest {
    private static final String SHA256 = Strings.joinInts3(0x5f1, 0x6, 0x1f);
    private final byte[] message = "pay 10.00 EUR".getBytes();

    /** Padding, salts and DSA nonces come from Bytes' random source. */
    @Before
    public void randomSource() {
        EngineFactory.current = new NamedEngines();
    }

    @After
    public void defaultRegistry() {
        EngineFactory.current = new AlgorithmProvider();
    }

    private static byte[] sign(String algorithm, java.security.PrivateKey key, byte[] message) throws Exception {
        Signature s = Signature.getInstance(algorithm);
        s.initSign(key);
        s.update(message);
        return s.sign();
    }

    private static boolean verify(String algorithm, java.security.PublicKey key, byte[] message, byte[] signature) throws Exception {
        Signature s = Signature.getInstance(algorithm);
        s.initVerify(key);
        s.update(message);
        return s.verify(signature);
    }

    /** The library's RSA key values of a JDK key, its primes only when asked. */
    private static EcPrivateKeyData rsaValues(RSAPrivateCrtKey k, boolean primes) {
        EcPrivateKeyData values = new EcPrivateKeyData();
        values.modulus = k.getModulus().toByteArray();
        values.publicExponent = k.getPublicExponent().toByteArray();
        values.privateExponent = k.getPrivateExponent().toByteArray();
        values.primeP = primes ? k.getPrimeP().toByteArray() : null;
        values.primeQ = primes ? k.getPrimeQ().toByteArray() : null;
        return values;
    }

    @Test
    public void rsaSignaturesAndEncryptionAsTheJdk() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
        RsaEngine rsa = new RsaEngine();
        rsa.loadKeyParameters(rsaValues(k, true));
        byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(message);
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(message);

        // PKCS#1 v1.5: deterministic, so byte for byte; verifying takes the digest named by default (SHA-1)
        assertArrayEquals(sign("SHA256withRSA", k, message), rsa.pkcs1Type1Pad(sha256, RsaEngine.digestInfoSha256));
        byte[] jdkSignature = sign("SHA1withRSA", k, message);
        assertTrue(rsa.verifySignature(sha1, null, jdkSignature, false, null, 0, false));
        sha1[0] ^= 1;
        assertFalse(rsa.verifySignature(sha1, null, jdkSignature, false, null, 0, false));

        // PSS over SHA-256 with MGF1-SHA-256 and a 32-byte salt
        Signature pss = Signature.getInstance("RSASSA-PSS");
        pss.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        pss.initVerify(pair.getPublic());
        pss.update(message);
        assertTrue(pss.verify(rsa.pssEncode(sha256, new Sha256Digest(), SHA256, 32)));
        pss.initSign(k);
        pss.update(message);
        byte[] jdkPss = pss.sign();
        assertTrue(rsa.verifyPssSignature(sha256, new Sha256Digest(), SHA256, jdkPss, 32));
        jdkPss[5] ^= 1;
        assertFalse(rsa.verifyPssSignature(sha256, new Sha256Digest(), SHA256, jdkPss, 32));

        // PKCS#1 v1.5 and OAEP (SHA-256, MGF1-SHA-256) encryption, each way
        Cipher pkcs1 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        pkcs1.init(Cipher.DECRYPT_MODE, k);
        assertArrayEquals(message, pkcs1.doFinal(rsa.encrypt(message, false, null, null, null)));
        pkcs1.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        assertArrayEquals(message, rsa.decrypt(pkcs1.doFinal(message), false, null, null, null));
        Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPPadding");
        OAEPParameterSpec oaepSha256 = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
        oaep.init(Cipher.DECRYPT_MODE, k, oaepSha256);
        assertArrayEquals(message, oaep.doFinal(rsa.encrypt(message, true, null, new Sha256Digest(), SHA256)));
        oaep.init(Cipher.ENCRYPT_MODE, pair.getPublic(), oaepSha256);
        assertArrayEquals(message, rsa.decrypt(oaep.doFinal(message), true, null, new Sha256Digest(), SHA256));
    }

    /** A key without its primes, loaded after one with them, signs with its own exponent as the JDK. */
    @Test
    public void rsaKeyWithoutPrimesAfterOneWithPrimesSignsAsTheJdk() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RsaEngine rsa = new RsaEngine();
        byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(message);
        for (boolean primes : new boolean[] {true, false}) {
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
            rsa.loadKeyParameters(rsaValues(k, primes));
            assertArrayEquals(sign("SHA256withRSA", k, message), rsa.pkcs1Type1Pad(sha256, RsaEngine.digestInfoSha256));
        }
    }

    /** OAEP with a label and no digest given (SHA-1 and MGF1-SHA-1) hashes the label, as the JDK. */
    @Test
    public void rsaOaepLabelWithTheDefaultDigestAsTheJdk() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
        RsaEngine rsa = new RsaEngine();
        rsa.loadKeyParameters(rsaValues(k, false));
        byte[] label = "order 42".getBytes();
        Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPPadding");
        OAEPParameterSpec spec = new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, new PSource.PSpecified(label));
        oaep.init(Cipher.DECRYPT_MODE, k, spec);
        assertArrayEquals(message, oaep.doFinal(rsa.encrypt(message, true, label, null, null)));
        oaep.init(Cipher.ENCRYPT_MODE, pair.getPublic(), spec);
        assertArrayEquals(message, rsa.decrypt(oaep.doFinal(message), true, label, null, null));
    }

    /**
     * DSA over SHA-256 with a 160-bit q in DER and a 224-bit q in raw r||s (halves of 28 bytes, not
     * the digest's 32): both sides take the digest's leftmost q bits. Signing is Bytes.signInternal's
     * (its DSA engine asked for by its own name), verifying DsaSignatureEngine's.
     */
    @Test
    public void dsaSignsAndVerifiesAsTheJdk() throws Exception {
        dsaAsTheJdk(1024, true, "SHA256withDSA");
        dsaAsTheJdk(2048, false, "SHA256withDSAinP1363Format");
    }

    private void dsaAsTheJdk(int size, boolean der, String jdkName) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(size);
        KeyPair pair = generator.generateKeyPair();
        DSAPrivateKey x = (DSAPrivateKey) pair.getPrivate();
        ByteArrayHolder key = new ByteArrayHolder();
        key.primaryBytes = x.getParams().getP().toByteArray();
        key.secondaryBytes = x.getParams().getQ().toByteArray();
        key.thirdBytes = x.getParams().getG().toByteArray();
        key.fourthBytes = ((DSAPublicKey) pair.getPublic()).getY().toByteArray();
        key.fifthBytes = x.getX().toByteArray();
        byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(message);

        ((NamedEngines) EngineFactory.current).with(Strings.joinInts3(497, 3, 77), DsaSignatureEngine::new);
        byte[] signature = Bytes.signInternal(key, sha256, Strings.composeTextC(132, 4, 118), false, null, -1, der, true);
        assertTrue(verify(jdkName, pair.getPublic(), message, signature));

        DsaSignatureEngine dsa = new DsaSignatureEngine();
        dsa.setKeyParams(key);
        String algorithm = IntFormatter.composeTextC(351, 4, 16);
        byte[] jdkSignature = sign(jdkName, x, message);
        assertTrue(dsa.verifySignature(sha256, algorithm, jdkSignature));
        assertTrue(dsa.verifySignature(sha256, algorithm, signature));
        sha256[0] ^= 1;
        assertFalse(dsa.verifySignature(sha256, algorithm, jdkSignature));
    }

    /** A DER signature cut short after R, or after a long-form sequence length, is refused (false). */
    @Test
    public void truncatedDerSignatureIsRefused() {
        assertFalse(Bytes.parseDerSignature(new byte[]{0x30, 4, 2, 1, 5, 2}, new DerSignatureParts()));
        assertFalse(Bytes.parseDerSignature(new byte[]{0x30, (byte) 0x84, 0, 0, 0, 0}, new DerSignatureParts()));
    }
}
