/*
 * Compares Bytes.pbkdf2 with the JDK's PBKDF2WithHmacSHA256 for the same password, salt and 1000
 * iterations. The test swaps the global EngineFactory provider for one whose createDecoder returns
 * an HmacDigester. The @After method installs a fresh AlgorithmProvider, so later tests see the
 * default registry.
 */
package nts;

import static org.junit.Assert.assertArrayEquals;

import app.text.AlgorithmProvider;
import app.text.BlockCipher;
import app.text.EngineFactory;
import app.text.HmacDigester;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import org.junit.After;
import org.junit.Test;

public class Pbkdf2Test {
    @After
    public void restoreTheDefaultRegistry() {
        EngineFactory.configure(new AlgorithmProvider());
    }

    /**
     * Bytes.pbkdf2's own loop over the MAC the current registry gives for the name (here the
     * platform's HMAC, as registry names are hidden strings), against the JDK's PBKDF2: a key longer
     * than one HMAC block, so that two blocks are chained and cut.
     */
    @Test
    public void pbkdf2MatchesTheJdk() throws Exception {
        EngineFactory.configure(new AlgorithmProvider() {
            @Override
            public BlockCipher createDecoder(String name) {
                return new HmacDigester(name);
            }
        });
        byte[] salt = "NaCl-and-pepper".getBytes("US-ASCII");
        // 40 bytes matches the 320 bits asked of the JDK. With 32-byte SHA-256 blocks, the second
        // block is cut to its first 8 bytes.
        byte[] key = Bytes.pbkdf2(1000, "HmacSHA256", "password".getBytes("US-ASCII"), salt, 40);
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec("password".toCharArray(), salt, 1000, 320)).getEncoded();
        assertArrayEquals(expected, key);
    }
}
