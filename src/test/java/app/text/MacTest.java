package app.text;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class MacTest {
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) (i * seed + 11);
        return b;
    }

    /** HMAC over the registry's SHA-256, with a key longer than the block (hashed first) and a short one. */
    @Test
    public void hmacMatchesTheJdk() throws Exception {
        byte[] message = bytes(77, 5);
        for (byte[] key : new byte[][]{bytes(100, 3), bytes(20, 7)}) {
            NamedData hmac = new NamedData(Strings.joinInts3(0x5f1, 0x6, 0x1f), key);
            Mac jdk = Mac.getInstance("HmacSHA256");
            jdk.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] expected = jdk.doFinal(message);
            assertArrayEquals(expected, hmac.doFinal(message));
            assertArrayEquals("a second message under the same key", expected, hmac.doFinal(message));
        }
    }

    /** CBC-MAC of BufferedCipher over triple DES: the last CBC block of the zero-padded message. */
    @Test
    public void cbcMacIsTheLastCbcBlock() throws Exception {
        byte[] key = bytes(24, 13);
        for (int n : new int[]{5, 16, 21}) {
            byte[] message = bytes(n, 9);
            Cipher cbc = Cipher.getInstance("DESede/CBC/NoPadding");
            cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
            byte[] all = cbc.doFinal(Arrays.copyOf(message, (n + 7) / 8 * 8));
            byte[] expected = Arrays.copyOfRange(all, all.length - 8, all.length);
            BufferedCipher mac = new BufferedCipher(new Cipher192Spec(), key);
            mac.update(message, 0, n);
            assertArrayEquals(expected, mac.digest());
            mac.update(message, 0, n);
            assertArrayEquals("each message starts from the zero IV", expected, mac.digest());
        }
    }
}
