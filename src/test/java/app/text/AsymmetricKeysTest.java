package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashSet;
import javax.crypto.KeyAgreement;
import nts.Bytes;
import org.junit.Test;

public class AsymmetricKeysTest {
    /** The raw key at the end of the JDK's PKCS#8 / X.509 encoding. */
    private static byte[] raw(byte[] encoded, int n) {
        return Arrays.copyOfRange(encoded, encoded.length - n, encoded.length);
    }

    /** A KeyPayload of the given type from the JDK private key; the public value is derived. */
    private static KeyPayload payload(int type, KeyPair pair, int n) {
        KeyPayload key = new KeyPayload();
        key.typeId = type;
        key.rawPrivate = raw(pair.getPrivate().getEncoded(), n);
        key.decodeIfNeeded();
        assertArrayEquals(raw(pair.getPublic().getEncoded(), n), key.rawPublic);
        return key;
    }

    @Test
    public void ed448SignsAndVerifiesAsTheJdk() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("Ed448").generateKeyPair();
        EdDsaSigner signer = new EdDsaSigner();
        signer.setKey(payload(4, pair, 57));
        byte[] message = "pay 10.00 EUR".getBytes();
        Signature jdk = Signature.getInstance("Ed448");
        jdk.initSign(pair.getPrivate());
        jdk.update(message);
        byte[] expected = jdk.sign();
        assertArrayEquals(expected, signer.sign(message));
        assertTrue(signer.verify(message, expected));
        expected[3] ^= 1;
        assertFalse(signer.verify(message, expected));
    }

    @Test
    public void xdhAgreementMatchesTheJdk() throws Exception {
        for (String name : new String[] {"X25519", "X448"}) {
            int n = name.equals("X25519") ? 32 : 56;
            KeyPairGenerator generator = KeyPairGenerator.getInstance(name);
            KeyPair a = generator.generateKeyPair(), b = generator.generateKeyPair();
            KeyAgreement jdk = KeyAgreement.getInstance(name);
            jdk.init(a.getPrivate());
            jdk.doPhase(b.getPublic(), true);
            assertArrayEquals(name, jdk.generateSecret(), Bytes.deriveSharedSecret(payload(n == 32 ? 5 : 6, a, n), payload(n == 32 ? 5 : 6, b, n)));
        }
    }

    /** Two keys built from equal encoded bytes are equal, and so one member of a hash set. */
    @Test
    public void encodedPublicKeysOfEqualBytesAreOneSetMember() {
        byte[] encoded = {4, 1, 2, 3};
        assertEquals(1, new HashSet<>(Arrays.asList(new EncodedPublicKey(encoded.clone(), null), new EncodedPublicKey(encoded.clone(), null))).size());
    }
}
