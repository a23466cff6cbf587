/*
 * Tests two crypto front ends against keys made by the JDK. In the first, a P-256 key pair is
 * exported by AsymmetricCrypto, loaded into Certificate2 slots with and without the private part,
 * and written as JSON by EcKeyRecord. In the second, an Ed448 signature is checked by CodecStream2
 * through a temporarily replaced registry. The @After hook puts the default AlgorithmProvider
 * back, so a registry swapped by one test cannot leak into later tests. Two helpers turn JDK
 * values and JSON fields into comparable byte arrays.
 */
package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoFrontEndsTest {
    @After
    public void restoreTheDefaultRegistry() {
        EngineFactory.configure(new AlgorithmProvider());
    }

    /**
     * Makes a non-negative BigInteger exactly 32 big-endian bytes. toByteArray can add a leading
     * sign zero (33 bytes when the top bit is set) or return fewer bytes, so the last n bytes are
     * copied right-aligned into a zeroed array: a 31-byte value lands in out[1..31] with out[0] =
     * 0, and a 33-byte one loses only its sign byte.
     */
    private static byte[] unsigned32(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(b.length, 32);
        System.arraycopy(b, b.length - n, out, 32 - n, n);
        return out;
    }

    /**
     * Uses the URL-safe decoder because the key fields are base64url, not standard base64.
     */
    private static byte[] field(JSONObject json, String name) throws Exception {
        return Base64.getUrlDecoder().decode(json.getString(name));
    }

    /**
     * A JDK P-256 key through AsymmetricCrypto's export into a key slot, written as a JSON key by
     * EcKeyRecord: x, y and d are the key's own values in base64url; a public-only slot has no d.
     */
    @Test
    public void ecKeyIsWrittenAsJson() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        ECPublicKey pub = (ECPublicKey) pair.getPublic();
        AsymmetricCrypto crypto = new AsymmetricCrypto("");
        crypto.curveId = 0;
        KeyPayload payload = (KeyPayload) crypto.exportKey(pair.getPrivate(), pub);

        Certificate2 slot = new Certificate2();
        // The true flag also loads the private value; the second slot below is loaded with false
        // and must produce JSON without d.
        slot.loadKey(payload, true);
        ByteSink json = new ByteSink();
        EcKeyRecord.encodeCurveParams(slot, json);
        JSONObject key = new JSONObject(json.contents());
        assertArrayEquals(unsigned32(pub.getW().getAffineX()), field(key, "x"));
        assertArrayEquals(unsigned32(pub.getW().getAffineY()), field(key, "y"));
        assertArrayEquals(unsigned32(((ECPrivateKey) pair.getPrivate()).getS()), field(key, "d"));

        Certificate2 publicOnly = new Certificate2();
        publicOnly.loadKey(payload, false);
        // Emptying the sink first means the second JSON parse sees only the public-only key.
        json.clear();
        EcKeyRecord.encodeCurveParams(publicOnly, json);
        key = new JSONObject(json.contents());
        assertArrayEquals(unsigned32(pub.getW().getAffineX()), field(key, "x"));
        assertFalse(key.has("d"));
    }

    /**
     * CodecStream2 checks a JDK Ed448 signature with the public key in its verifying slot (as
     * CodecSession hands it one), over the registry's engine for its name (configured here, as the
     * names are hidden strings, to be the library's EdDsaSigner); a changed byte fails.
     */
    @Test
    public void ed448SignatureIsCheckedByCodecStream2() throws Exception {
        // CodecStream2 takes its engine from the registry by name, so every name is made to yield
        // an EdDsaSigner here; the @After hook restores the default registry.
        EngineFactory.configure(new AlgorithmProvider() {
            @Override
            public ArrayHolder openStore(String name) {
                return new EdDsaSigner();
            }
        });
        KeyPair pair = KeyPairGenerator.getInstance("Ed448").generateKeyPair();
        byte[] message = "pay 10.00 EUR".getBytes("UTF-8");
        Signature jdk = Signature.getInstance("Ed448");
        jdk.initSign(pair.getPrivate());
        jdk.update(message);
        byte[] signature = jdk.sign();
        KeyPayload publicKey = new KeyPayload();
        publicKey.typeId = 4;
        byte[] encoded = pair.getPublic().getEncoded();
        // An X.509-encoded Ed448 public key ends with the 57-byte raw key, so the last 57 bytes
        // are its raw form.
        publicKey.rawPublic = Arrays.copyOfRange(encoded, encoded.length - 57, encoded.length);

        CodecStream2 verifier = new CodecStream2(null, new Object());
        // The public key is loaded with false, so the verifying slot holds no private value.
        verifier.secondaryStage.loadKey(publicKey, false);
        verifier.inputData.setBytes(message);
        verifier.inputBuffer.setBytes(signature);
        assertTrue(verifier.computeResult());
        // Flipping the low bit of one signature byte must make the same check fail.
        signature[7] ^= 1;
        verifier.inputBuffer.setBytes(signature);
        assertFalse(verifier.computeResult());
    }
}
