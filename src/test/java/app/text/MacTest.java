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

    /**
     * HMAC over the registry's SHA-256, SHA-384 and SHA-512 (64- and 128-byte blocks), with a key
     * longer than the smaller block and a short one.
     */
    @Test
    public void hmacMatchesTheJdk() throws Exception {
        byte[] message = bytes(77, 5);
        String[][] digests = {{Strings.joinInts3(0x5f1, 0x6, 0x1f), "HmacSHA256"},
                {Strings.joinInts3(0x5fe, 0x6, 0xd), "HmacSHA384"}, {Strings.joinInts3(0x60b, 0x6, 0x15), "HmacSHA512"}};
        for (String[] digest : digests) {
            for (byte[] key : new byte[][]{bytes(100, 3), bytes(20, 7)}) {
                NamedData hmac = new NamedData(digest[0], key);
                Mac jdk = Mac.getInstance(digest[1]);
                jdk.init(new SecretKeySpec(key, digest[1]));
                byte[] expected = jdk.doFinal(message);
                assertArrayEquals(digest[1], expected, hmac.doFinal(message));
                assertArrayEquals("a second message under the same key", expected, hmac.doFinal(message));
            }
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
