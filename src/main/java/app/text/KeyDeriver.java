/*
 * Derives key or IV bytes per PKCS#12, with diversifier 1 for derive and 2 for deriveIv. Each
 * output block hashes the diversifier and the expanded salt-and-password input, then rehashes the
 * result iterations minus one times. That result is added into every 64-byte chunk of the input
 * before the next block.
 */
package app.text;

import nts.*;

/**
 * PKCS#12 key derivation (RFC 7292 appendix B): salt is passwordBytes, the digest is named by
 * salt, and the password is taken as a BMPString with its terminator.
 */
public class KeyDeriver {
    public String password = "";
    public byte[] passwordBytes = Flags.EMPTY_BYTES;
    public String salt = "";

    public byte[] derive(int iterations, int length) {
        return derive(1, iterations, length);
    }

    public byte[] deriveIv(int iterations, int length) {
        return derive(2, iterations, length);
    }

    public final byte[] derive(int id, int iterations, int length) {
        StreamWriter hash = Bytes.getHash(salt);
        // v is the block size in bytes and is fixed at 64 here, whatever digest salt names.
        int v = 64;
        byte[] pass = Pkcs12Reader.toBmpBytes(password);
        // The salt bytes repeat up to a multiple of 64; for example, 20 bytes become 64. An empty
        // salt gives sLen 0 and contributes nothing.
        int sLen = v * ((passwordBytes.length + v - 1) / v);
        byte[] input = new byte[sLen + v * ((pass.length + v - 1) / v)];
        for (int i = 0; i < input.length; i++) {
            input[i] = i < sLen ? passwordBytes[i % passwordBytes.length] : pass[(i - sLen) % pass.length];
        }
        byte[] diversifier = new byte[v];
        java.util.Arrays.fill(diversifier, (byte) id);
        byte[] out = new byte[length];
        for (int done = 0; done < length; ) {
            hash.reset();
            hash.update(diversifier, 0, v);
            hash.update(input, 0, input.length);
            byte[] a = hash.digest();
            for (int r = 1; r < iterations; r++) {
                a = hash.hash(a);
            }
            System.arraycopy(a, 0, out, done, Math.min(a.length, length - done));
            // done may pass length on the last block; only the bytes still needed were copied.
            done += a.length;
            // I_j = (I_j + B + 1) mod 2^(8v), B being A repeated to v bytes.
            for (int j = 0; j < input.length; j += v) {
                int carry = 1;
                for (int k = v - 1; k >= 0; k--) {
                    // B is the digest repeated over 64 bytes; with a 20-byte digest, its bytes
                    // cycle every 20.
                    carry += (input[j + k] & 0xFF) + (a[k % a.length] & 0xFF);
                    input[j + k] = (byte) carry;
                    carry >>>= 8;
                }
            }
        }
        return out;
    }
}
