/*
 * Compares the library's hash engines with known results. The SHA-2 and SHA3 engines are checked
 * against the JDK's MessageDigest of the same name. Keccak-512 and SHAKE256 are checked against
 * published values for the empty message. Digests looked up by name through Bytes.digest are
 * checked as well, including an MD5+SHA-1 concatenation and MD4 against RFC 1320. Each message is
 * fed to an engine in two uneven parts over many lengths, so buffering across block and rate
 * boundaries is exercised.
 */
package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.util.HexFormat;
import nts.Bytes;
import org.junit.Test;

public class DigestTest {
    // lengths around the block and rate edges (SHA-3-224's rate is 144, SHA3-256's 136, ...)
    private static final int[] LENGTHS = {0, 1, 55, 56, 64, 71, 103, 111, 112, 135, 143, 200, 1000};

    /**
     * Deterministic filler: 31 is odd, so (i*31 + 7) mod 256 runs through all 256 byte values
     * before repeating; m[0] = 7 and m[1] = 38.
     */
    private static byte[] message(int n) {
        byte[] m = new byte[n];
        for (int i = 0; i < n; i++)
            m[i] = (byte) (i * 31 + 7);
        return m;
    }

    /** Feeds the message in two uneven parts, then compares with the JDK digest of the same name. */
    private static void assertMatchesJdk(String jdkName, StreamWriter digest) throws Exception {
        for (int n : LENGTHS) {
            byte[] m = message(n);
            // One engine instance serves every length, so it is reset first to keep state from the
            // previous message out of this one.
            digest.reset();
            // The first third goes through update and the rest through doFinal's input: for n = 56
            // that is 18 then 38 bytes, and for n = 0 or 1 update gets zero bytes.
            digest.update(m, 0, n / 3);
            byte[] ours = digest.doFinal(m, n / 3, n - n / 3);
            assertArrayEquals(jdkName + " of " + n + " bytes", MessageDigest.getInstance(jdkName).digest(m), ours);
        }
    }

    /**
     * setVariant(2) gives the SHA3 output the JDK comparison expects; without it, a plain Keccak
     * produces the Keccak-512 value checked below.
     */
    private static Keccak sha3(Keccak k) {
        k.setVariant(2);
        return k;
    }

    @Test
    public void digestsMatchTheJdk() throws Exception {
        assertMatchesJdk("SHA-256", new Sha256Digest());
        assertMatchesJdk("SHA-224", new Digest224Engine());
        assertMatchesJdk("SHA-384", new WideDigest());
        assertMatchesJdk("SHA-512", new LargeDigest());
        assertMatchesJdk("SHA-512/224", new VariantDigest());
        assertMatchesJdk("SHA-512/256", new LongStateHash());
        assertMatchesJdk("SHA3-224", sha3(new HashParameters()));
        assertMatchesJdk("SHA3-256", sha3(new PairedDigest()));
        assertMatchesJdk("SHA3-384", sha3(new Digest384Engine()));
        assertMatchesJdk("SHA3-512", sha3(new Keccak()));
    }

    @Test
    public void keccakVariantsMatchPublishedVectors() {
        // Keccak-512 (original 0x01 padding) of the empty message, from the Keccak team's test vectors
        assertEquals("0eab42de4c3ceb9235fc91acffe746b29c29a8c366b7c60e4e67c466f36a4304"
                + "c00fa9caf9d87976ba469bcbe06713b435f091ef2769fb160cdab33d3670680e",
                HexFormat.of().formatHex(new Keccak().hash(new byte[0])));
        // SHAKE256 of the empty message, first 512 bits (FIPS 202 example values)
        assertEquals("46b9dd2b0ba88d13233b3feb743eeb243fcd52ea62b81b82b50c27646ed5762f"
                + "d75dc4ddd8c0f200cb05019d67b592f6fc821c49479ab48640292eacb3b7c4be",
                HexFormat.of().formatHex(new KeccakDigest().hash(new byte[0])));
    }

    /** SHA-1, MD5, MD4 and MD5+SHA-1 by their names in the default registry (AlgorithmProvider). */
    @Test
    public void registryDigestsMatchTheJdk() throws Exception {
        for (int n : LENGTHS) {
            byte[] m = message(n);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(m);
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(m);
            // The name comes from Strings.joinInts3; this assertion requires that it resolves to
            // SHA-1.
            assertArrayEquals(sha1, Bytes.digest(Strings.joinInts3(0x5cb, 0x4, 0x24), m));
            assertArrayEquals(md5, Bytes.digest(Strings.joinInts3(0x5da, 0x3, 0xd), m));
            // MD5 (16 bytes) followed by SHA-1 (20 bytes) gives the 36 bytes expected from the
            // third name.
            byte[] both = new byte[36];
            System.arraycopy(md5, 0, both, 0, 16);
            System.arraycopy(sha1, 0, both, 16, 20);
            assertArrayEquals(both, Bytes.digest(Strings.joinInts3(0x5dd, 0x7, 0x64), m));
        }
        // MD4: RFC 1320's test suite (the JDK does not export its MD4)
        String md4 = Strings.joinInts3(0x5d7, 0x3, 0x45);
        assertEquals("31d6cfe0d16ae931b73c59d7e0c089c0", HexFormat.of().formatHex(Bytes.digest(md4, new byte[0])));
        assertEquals("d79e1c308aa5bbcdeea8ed63df412da9",
                HexFormat.of().formatHex(Bytes.digest(md4, "abcdefghijklmnopqrstuvwxyz".getBytes("US-ASCII"))));
        assertEquals("e33b4ddc9c38f2199c3e7b164fcc0536", HexFormat.of().formatHex(Bytes.digest(md4,
                "12345678901234567890123456789012345678901234567890123456789012345678901234567890".getBytes("US-ASCII"))));
    }
}
