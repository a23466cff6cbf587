package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import org.junit.After;
import org.junit.Test;

public class CipherSpecTest {
    private static final String[] MODES = {null, "CBC", "ECB", "OFB", "CFB", "CTS", "CTR"};

    @After
    public void defaultRegistry() {
        EngineFactory.current = new AlgorithmProvider();
    }

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) (i * seed + 11);
        return b;
    }

    /** The JDK's own provider: a Robolectric test earlier in the run may have put another first. */
    private static byte[] jdk(String transformation, byte[] key, java.security.spec.AlgorithmParameterSpec params, byte[] data, byte[] aad) throws Exception {
        Cipher c = Cipher.getInstance(transformation, "SunJCE");
        SecretKeySpec k = new SecretKeySpec(key, transformation.split("/")[0]);
        if (params == null)
            c.init(Cipher.ENCRYPT_MODE, k);
        else
            c.init(Cipher.ENCRYPT_MODE, k, params);
        if (aad != null)
            c.updateAAD(aad);
        return c.doFinal(data);
    }

    /** Each mode against the JDK's (no padding), and back; the stream-like modes and CTS end in a part-block. */
    private static void modesMatchTheJdk(CipherEngine2 spec, String name, byte[] key, int block, int... modes) throws Exception {
        for (int mode : modes) {
            byte[] iv = bytes(block, 5);
            byte[] pt = bytes(mode <= 2 ? 3 * block : 3 * block - 5, 9);
            spec.mode = mode;
            spec.padding = 1;
            byte[] ct = spec.createEncryptor(key, iv).doFinal(pt, 0, pt.length);
            String what = name + " " + MODES[mode] + " key " + key.length;
            assertArrayEquals(what, jdk(name + "/" + MODES[mode] + "/NoPadding", key, mode == 2 ? null : new IvParameterSpec(iv), pt, null), ct);
            assertArrayEquals(what, pt, spec.createDecryptor(key, iv).doFinal(ct, 0, ct.length));
        }
    }

    @Test
    public void aesInEveryModeAndKeySizeAndItsKeyWrap() throws Exception {
        for (int keyLength : new int[]{16, 24, 32}) {
            byte[] key = bytes(keyLength, 7);
            modesMatchTheJdk(new AesCipher(), "AES", key, 16, 1, 2, 3, 4, 5, 6);
            AesCipher wrap = new AesCipher();
            wrap.mode = 7;
            byte[] secret = bytes(24, 3);
            byte[] wrapped = wrap.createEncryptor(key, null).doFinal(secret, 0, secret.length);
            assertArrayEquals(jdk("AES/KW/NoPadding", key, null, secret, null), wrapped);
            assertArrayEquals(secret, wrap.createDecryptor(key, null).doFinal(wrapped, 0, wrapped.length));
        }
    }

    /** CTR fed in two pieces that split a block: each side goes on in the keystream where the last call stopped. */
    @Test
    public void ctrInPiecesKeepsItsPlaceInTheKeystream() throws Exception {
        byte[] key = bytes(16, 7), iv = bytes(16, 5), pt = bytes(50, 9);
        byte[] expected = jdk("AES/CTR/NoPadding", key, new IvParameterSpec(iv), pt, null);
        AesCipher aes = new AesCipher();
        aes.mode = 6;
        aes.padding = 1;
        Transformer[] sides = {aes.createEncryptor(key, iv), aes.createDecryptor(key, iv)};
        byte[][] inputs = {pt, expected}, outputs = {expected, pt};
        for (int side = 0; side < 2; side++) {
            byte[] out = new byte[50];
            sides[side].transform(inputs[side], 0, 20, out, 0);
            System.arraycopy(sides[side].doFinal(inputs[side], 20, 30), 0, out, 20, 30);
            assertArrayEquals("side " + side, outputs[side], out);
        }
    }

    @Test
    public void desTripleDesAndBlowfishInEachMode() throws Exception {
        modesMatchTheJdk(new IntCipherRound(), "DES", bytes(8, 13), 8, 1, 2, 3, 4, 6);
        modesMatchTheJdk(new Cipher192Spec(), "DESede", bytes(24, 13), 8, 1, 2, 3, 4, 6);
        modesMatchTheJdk(new BlockCipherParams(), "Blowfish", bytes(16, 13), 8, 1, 2, 3, 4, 6);
    }

    /** PKCS#5 (2), zeros (3), X9.23 (4) and ISO 10126 (5, random filler: the JDK decrypts it). */
    @Test
    public void eachPaddingMode() throws Exception {
        EngineFactory.current = new NamedEngines();
        byte[] key = bytes(16, 3), iv = bytes(16, 5), pt = bytes(21, 9);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        byte[] zeros = Arrays.copyOf(pt, 32);
        byte[] x923 = zeros.clone();
        x923[31] = 11;
        byte[][] expected = {
                jdk("AES/CBC/PKCS5Padding", key, ivSpec, pt, null),
                jdk("AES/CBC/NoPadding", key, ivSpec, zeros, null),
                jdk("AES/CBC/NoPadding", key, ivSpec, x923, null)};
        for (int padding = 2; padding <= 5; padding++) {
            AesCipher aes = new AesCipher();
            aes.mode = 1;
            aes.padding = padding;
            byte[] ct = aes.createEncryptor(key, iv).doFinal(pt, 0, pt.length);
            if (padding < 5) {
                assertArrayEquals("padding " + padding, expected[padding - 2], ct);
            } else {
                Cipher c = Cipher.getInstance("AES/CBC/ISO10126Padding", "SunJCE");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), ivSpec);
                assertArrayEquals(pt, c.doFinal(ct));
            }
            assertArrayEquals("padding " + padding, pt, aes.createDecryptor(key, iv).doFinal(ct, 0, ct.length));
        }
    }

    @Test
    public void rc4MatchesTheJdk() throws Exception {
        byte[] key = bytes(16, 3), pt = bytes(300, 7);
        CipherSpec2 rc4 = new CipherSpec2();
        byte[] ct = rc4.createEncryptor(key, null).doFinal(pt, 0, pt.length);
        assertArrayEquals(jdk("ARCFOUR", key, null, pt, null), ct);
        assertArrayEquals(pt, rc4.createDecryptor(key, null).doFinal(ct, 0, ct.length));
    }

    @Test
    public void chaCha20AndChaCha20Poly1305() throws Exception {
        byte[] key = bytes(32, 3), nonce = bytes(12, 5), pt = bytes(150, 7), aad = bytes(13, 9);
        HashSpec chacha = new HashSpec();
        byte[] ct = chacha.createEncryptor(key, nonce).doFinal(pt, 0, pt.length);
        assertArrayEquals(jdk("ChaCha20", key, new ChaCha20ParameterSpec(nonce, 0), pt, null), ct);
        assertArrayEquals(pt, chacha.createDecryptor(key, nonce).doFinal(ct, 0, ct.length));
        EngineFactory.current = new NamedEngines();
        chacha.generateKey();
        chacha.generateIv();
        assertArrayEquals(jdk("ChaCha20", chacha.key, new ChaCha20ParameterSpec(chacha.iv, 0), pt, null), chacha.createEncryptor().doFinal(pt, 0, pt.length));

        GcmBlockCipher aead = new GcmBlockCipher();
        ByteCodec sealer = aead.newEngine(key, nonce, aad);
        byte[] sealed = sealer.doFinal(pt, 0, pt.length);
        byte[] tag = sealer.getData();
        byte[] expected = jdk("ChaCha20-Poly1305", key, new IvParameterSpec(nonce), pt, aad);
        assertArrayEquals(expected, concat(sealed, tag));
        assertArrayEquals(pt, aead.newEngineWithAad(key, nonce, aad, tag).doFinal(sealed, 0, sealed.length));
        tag[0] ^= 1;
        assertThrows(RuntimeException.class, () -> aead.newEngineWithAad(key, nonce, aad, tag).doFinal(sealed, 0, sealed.length));
    }

    /** CipherSuite's AEAD is AES-GCM (96-bit tag by default), as the JDK's. */
    @Test
    public void aesGcmOfCipherSuite() throws Exception {
        byte[] key = bytes(16, 3), nonce = bytes(12, 5), pt = bytes(70, 7), aad = bytes(20, 9);
        CipherSuite gcm = new CipherSuite();
        ByteCodec sealer = gcm.newEngine(key, nonce, aad);
        byte[] sealed = sealer.doFinal(pt, 0, pt.length);
        byte[] tag = sealer.getData();
        assertArrayEquals(jdk("AES/GCM/NoPadding", key, new GCMParameterSpec(96, nonce), pt, aad), concat(sealed, tag));
        assertArrayEquals(pt, gcm.newEngineWithAad(key, nonce, aad, tag).doFinal(sealed, 0, sealed.length));
        tag[11] ^= 1;
        CodedException refused = assertThrows(CodedException.class, () -> gcm.newEngineWithAad(key, nonce, aad, tag).doFinal(sealed, 0, sealed.length));
        assertEquals(2001, refused.code);
    }

    /** AES-CCM: RFC 3610 packet vector 1 (8-byte tag, 13-byte nonce, 8 bytes of additional data). */
    @Test
    public void aesCcmOfCcmCipher() {
        HexFormat hex = HexFormat.of();
        AeadParams p = new AeadParams();
        p.key = hex.parseHex("c0c1c2c3c4c5c6c7c8c9cacbcccdcecf");
        p.nonce = hex.parseHex("00000003020100a0a1a2a3a4a5");
        p.aad = hex.parseHex("0001020304050607");
        p.macLength = 8;
        p.mac = new byte[8];
        byte[] pt = hex.parseHex("08090a0b0c0d0e0f101112131415161718191a1b1c1d1e");
        byte[] data = pt.clone();
        CcmCipher.processCcm(p, data, 0, data.length, true);
        assertEquals("588c979a61c663d2f066d0c2c0f989806d5f6b61dac384", hex.formatHex(data));
        assertEquals("17e8d12cfdf926e0", hex.formatHex(p.mac));
        CcmCipher.processCcm(p, data, 0, data.length, false);
        assertArrayEquals(pt, data);
        CcmCipher.processCcm(p, data, 0, data.length, true);
        p.mac[7] ^= 1;
        assertThrows(CodecException.class, () -> CcmCipher.processCcm(p, data, 0, data.length, false));
    }

    /** A key to wrap that is not whole 64-bit blocks, and a PKCS#5 pad byte that can't be, are refused. */
    @Test
    public void wrongKeyLengthOrBadPaddingIsRefused() throws Exception {
        byte[] key = bytes(16, 3);
        AesCipher wrap = new AesCipher();
        wrap.mode = 7;
        assertThrows(CodecException.class, () -> wrap.createEncryptor(key, null).doFinal(new byte[20], 0, 20));
        AesCipher aes = new AesCipher();
        aes.mode = 1;
        aes.padding = 2;
        byte[] block = new byte[16];
        block[15] = (byte) 0xf0;
        byte[] ct = jdk("AES/CBC/NoPadding", key, new IvParameterSpec(new byte[16]), block, null);
        assertThrows(CodecException.class, () -> aes.createDecryptor(key, new byte[16]).doFinal(ct, 0, 16));
    }

    /**
     * PKCS#12 PBE data made by the JDK with 3DES and 128-bit RC2, decrypted in the steps of
     * Pkcs12Loader.decryptContent and Pkcs12KeyStore.decryptEntry (Bytes.parseKey, through which they
     * name their ciphers, matches no name under the hidden strings): key and IV from the PKCS#12 KDF
     * over SHA-1, then CBC (mode 1) with no padding taken off.
     */
    @Test
    public void pkcs12PbeDataDecryptsInTheReadersSteps() throws Exception {
        byte[] pt = bytes(16, 7);
        byte[] padded = Arrays.copyOf(pt, 24);
        Arrays.fill(padded, 16, 24, (byte) 8);
        Object[][] schemes = {{"PBEWithSHA1AndDESede", new Cipher192Spec(), 24}, {"PBEWithSHA1AndRC2_128", new BlockCipherSpec2(), 16}};
        for (Object[] scheme : schemes) {
            String name = (String) scheme[0];
            Cipher c = Cipher.getInstance(name, "SunJCE");
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(name, "SunJCE").generateSecret(new PBEKeySpec("secret".toCharArray())),
                    new PBEParameterSpec(bytes(8, 3), 1000));
            byte[] ct = c.doFinal(pt);
            PbeParams params = new PbeParams();
            params.decodeComplete(c.getParameters().getEncoded());
            KeyDeriver pbe = new KeyDeriver();
            pbe.passwordBytes = params.first.content;
            pbe.salt = Strings.joinInts3(0x5cb, 0x4, 0x24);
            pbe.password = "secret";
            CipherEngine2 spec = (CipherEngine2) scheme[1];
            spec.mode = 1;
            spec.padding = 1;
            byte[] key = pbe.derive(params.second.value, (Integer) scheme[2]);
            assertArrayEquals(name, padded, spec.createDecryptor(key, pbe.deriveIv(params.second.value, 8)).doFinal(ct, 0, ct.length));
        }
    }

    /** One AeadStream sealing two messages in turn, each after initFull, matches the JDK both times. */
    @Test
    public void aeadStreamSealsAgainAfterInitFull() throws Exception {
        byte[] key = bytes(32, 3), aad = bytes(13, 9), pt = bytes(70, 7);
        AeadStream stream = new AeadStream();
        for (int seed = 5; seed <= 6; seed++) {
            byte[] nonce = bytes(12, seed);
            stream.initFull(key, nonce, aad, null, 128, 0, true);
            byte[] sealed = stream.doFinal(pt, 0, pt.length);
            assertArrayEquals("message " + seed, jdk("ChaCha20-Poly1305", key, new IvParameterSpec(nonce), pt, aad), concat(sealed, stream.iv));
        }
    }

    /** Salsa20 keyed again after a part-block gives the keystream of a freshly keyed engine. */
    @Test
    public void salsa20KeyedAgainStartsAtTheBlockStart() {
        byte[] key = bytes(32, 3), iv = bytes(8, 5), data = bytes(50, 9), expected = data.clone();
        Salsa20Engine reused = new Salsa20Engine(), fresh = new Salsa20Engine();
        reused.initialize(bytes(32, 7), iv, 0, 20, 0);
        reused.process(new byte[20]);
        reused.initialize(key, iv, 0, 20, 0);
        reused.process(data);
        fresh.initialize(key, iv, 0, 20, 0);
        fresh.process(expected);
        assertArrayEquals(expected, data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
