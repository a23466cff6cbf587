package app.text;

import org.bouncycastle.crypto.modes.gcm.GCMUtil;

/**
 * AES-GCM (NIST SP 800-38D) over a CipherState whose roundKeys and expandedKey come from
 * AesCipher.expandKey: reset, then loadIv, loadKey (the additional data), process as often as data
 * comes, extractState for the tag.
 */
public final class CipherOps {
    private CipherOps() {
    }

    /** Starts a message: the hash key is the encrypted zero block. */
    public static void reset(CipherState s) {
        s.hashKey = new byte[16];
        AesCipher.encryptBlock(s.hashKey, s.roundKeys, s.expandedKey);
        s.hash = new byte[16];
        s.hashFill = 0;
        s.keystreamPos = 16;
        s.aadLength = 0;
        s.dataLength = 0;
        s.data = null;
        s.mode = 0;
    }

    /** A 12-byte IV is the counter's first 96 bits; any other length is hashed into it. */
    public static void loadIv(CipherState s, byte[] iv) {
        if (iv.length == 12) {
            s.firstCounter = new byte[16];
            System.arraycopy(iv, 0, s.firstCounter, 0, 12);
            s.firstCounter[15] = 1;
        } else {
            absorb(s, iv, 0, iv.length);
            pad(s);
            absorb(s, lengths(0, iv.length), 0, 16);
            s.firstCounter = s.hash;
            s.hash = new byte[16];
        }
        s.counter = s.firstCounter.clone();
        s.mode = 1;
    }

    /** The additional data (none when null), hashed before any message data. */
    public static void loadKey(CipherState s, byte[] aad) {
        if (aad != null) {
            absorb(s, aad, 0, aad.length);
            pad(s);
            s.aadLength = aad.length;
        }
    }

    /** Encrypts plain into cipher, or decrypts cipher into plain; the hash takes the cipher side. */
    public static void process(CipherState s, byte[] plain, byte[] cipher, boolean encrypt) {
        int n = encrypt ? plain.length : cipher.length;
        for (int i = 0; i < n; i++) {
            if (s.keystreamPos == 16) {
                for (int k = 15; k >= 12 && ++s.counter[k] == 0; k--) {
                }
                s.keystream = s.counter.clone();
                AesCipher.encryptBlock(s.keystream, s.roundKeys, s.expandedKey);
                s.keystreamPos = 0;
            }
            byte k = s.keystream[s.keystreamPos++];
            if (encrypt) {
                cipher[i] = (byte) (plain[i] ^ k);
            } else {
                plain[i] = (byte) (cipher[i] ^ k);
            }
        }
        absorb(s, cipher, 0, n);
        s.dataLength += n;
        s.mode = 2;
    }

    /** Finishes the hash and writes the first tag.length bytes of the tag (also kept in data). */
    public static void extractState(CipherState s, byte[] tag) {
        pad(s);
        absorb(s, lengths(s.aadLength, s.dataLength), 0, 16);
        byte[] t = s.firstCounter.clone();
        AesCipher.encryptBlock(t, s.roundKeys, s.expandedKey);
        for (int i = 0; i < 16; i++) {
            t[i] ^= s.hash[i];
        }
        System.arraycopy(t, 0, tag, 0, tag.length);
        s.data = t;
        s.mode = 3;
    }

    private static byte[] lengths(long first, long second) {
        byte[] b = new byte[16];
        for (int i = 0; i < 8; i++) {
            b[7 - i] = (byte) (first * 8 >>> 8 * i);
            b[15 - i] = (byte) (second * 8 >>> 8 * i);
        }
        return b;
    }

    private static void absorb(CipherState s, byte[] in, int off, int len) {
        for (int i = 0; i < len; i++) {
            s.hashBlock[s.hashFill++] = in[off + i];
            if (s.hashFill == 16) {
                multiply(s);
            }
        }
    }

    /** Fills a part-block with zeros and hashes it. */
    private static void pad(CipherState s) {
        if (s.hashFill > 0) {
            java.util.Arrays.fill(s.hashBlock, s.hashFill, 16, (byte) 0);
            multiply(s);
        }
    }

    /** hash = (hash ^ hashBlock) * hashKey in GF(2^128), by Bouncy Castle's GHASH multiplication. */
    private static void multiply(CipherState s) {
        for (int i = 0; i < 16; i++) {
            s.hash[i] ^= s.hashBlock[i];
        }
        GCMUtil.multiply(s.hash, s.hashKey);
        s.hashFill = 0;
    }
}
