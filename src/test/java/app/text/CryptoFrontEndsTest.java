package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoFrontEndsTest {
    private static byte[] unsigned32(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(b.length, 32);
        System.arraycopy(b, b.length - n, out, 32 - n, n);
        return out;
    }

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
        slot.loadKey(payload, true);
        ByteSink json = new ByteSink();
        EcKeyRecord.encodeCurveParams(slot, json);
        JSONObject key = new JSONObject(json.contents());
        assertArrayEquals(unsigned32(pub.getW().getAffineX()), field(key, "x"));
        assertArrayEquals(unsigned32(pub.getW().getAffineY()), field(key, "y"));
        assertArrayEquals(unsigned32(((ECPrivateKey) pair.getPrivate()).getS()), field(key, "d"));

        Certificate2 publicOnly = new Certificate2();
        publicOnly.loadKey(payload, false);
        json.clear();
        EcKeyRecord.encodeCurveParams(publicOnly, json);
        key = new JSONObject(json.contents());
        assertArrayEquals(unsigned32(pub.getW().getAffineX()), field(key, "x"));
        assertFalse(key.has("d"));
    }
}
