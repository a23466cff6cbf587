/*
 * Runs SeededRandomGenerator through one NIST CAVP Hash_DRBG SHA-256 vector. The reseed uses the
 * same instantiate entry point, with different inputs. The output is compared only after the
 * second of two generate calls.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import java.util.HexFormat;
import org.junit.Test;

public class HashDrbgTest {
    /**
     * NIST CAVP Hash_DRBG SHA-256 (no prediction resistance) with personalization: instantiate,
     * reseed as generate does (0x01 || V || entropy), generate 1024 bits twice; the second output is
     * the returned bits.
     */
    @Test
    public void hashDrbgMatchesTheNistVector() {
        HexFormat hex = HexFormat.of();
        SeededRandomGenerator drbg = new SeededRandomGenerator();
        drbg.instantiate(hex.parseHex("b87bb4de5c148d964fc0cb612d69295671780b4270fe32bf389b6f49488efe13"),
                hex.parseHex("27eb37a0c695c4ee3c9b70b7f6b33492"),
                hex.parseHex("52321406ac8a9c266b1f8d811bb871269e5824b59a0234f01d358193523bbb7c"), null);
        // drbg.value is read before this call runs, so the V produced by the first instantiate
        // feeds the reseed derivation.
        drbg.instantiate(SeededRandomGenerator.ONE, drbg.value,
                hex.parseHex("7638267f534c4e6ee22cc6ca6ed824fd5d3d387c00b89dd791eb5ac9766385b8"), null);
        // 128 bytes is 1024 bits; both calls write the same array, so only the second output
        // remains to compare.
        byte[] out = new byte[128];
        drbg.generate(out, null);
        drbg.generate(out, null);
        assertEquals("de01c061651bab3cef2fc4ea89a56b6e86e74b2e9fd11ed671c97c813778a06a"
                + "2c1f41b41e754a5257750c6bde9601da9d67d8d9564f4a8538b92516a2dacc496d"
                + "ee257b85393f2a01ad59aa3257f1b6da9566e3706d2d6d4a26e511b0c64d7dc223"
                + "acb24827178afa43ca8d5a66f983d6929dc61564c4c14fc32d85765a23f7", hex.formatHex(out));
    }
}
