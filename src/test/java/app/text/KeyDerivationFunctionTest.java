package app.text;

import static org.junit.Assert.assertArrayEquals;

import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Test;

public class KeyDerivationFunctionTest {
    /**
     * The hashing path is OpenSSL's EVP_BytesToKey: D_i = H^count(D_(i-1) || password || salt), the
     * key then the IV taken from D_1 || D_2 || ...; here with the registry's MD5 and count 3.
     */
    @Test
    public void repeatedHashingFillsKeyThenIv() throws Exception {
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        KeyDerivationFunction kdf = new KeyDerivationFunction();
        kdf.algorithm = Strings.joinInts3(0x5da, 0x3, 0xd);
        kdf.plaintextContent = "secret";
        kdf.iv = salt;
        byte[] key = new byte[24];
        byte[] iv = new byte[16];
        kdf.transform(3, key, iv, false);

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] all = new byte[0];
        byte[] d = new byte[0];
        while (all.length < 40) {
            md5.update(d);
            md5.update("secret".getBytes("US-ASCII"));
            d = md5.digest(salt);
            d = md5.digest(md5.digest(d));
            all = Arrays.copyOf(all, all.length + 16);
            System.arraycopy(d, 0, all, all.length - 16, 16);
        }
        assertArrayEquals(Arrays.copyOfRange(all, 0, 24), key);
        assertArrayEquals(Arrays.copyOfRange(all, 24, 40), iv);
    }
}
