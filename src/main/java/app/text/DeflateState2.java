/*
 * Buffers every transform call's bytes and does all the work in doFinal, which empties the buffer
 * before checking the input, so a failed call leaves nothing behind for the next one. The key is
 * expanded once in the constructor into encKeys and decKeys, and wrap decides which schedule and
 * direction run.
 */
package app.text;

import java.util.Arrays;

/**
 * AES key wrap (RFC 3394, mode 7 of Aes256Spec) with the default IV: input is collected by
 * transform and wrapped, or unwrapped and checked, by doFinal.
 */
public class DeflateState2 implements Transformer {
    static final byte[] DEFAULT_IV = {(byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6};

    public int[] encKeys = new int[64];
    public int[] decKeys = new int[64];
    public int rounds;
    public boolean wrap;
    public int blockSize;
    public long dataSize;
    public byte[] input = new byte[0];

    public DeflateState2(byte[] key, boolean wrap) {
        rounds = AesCipher.expandKey(key, 0, key.length, encKeys, decKeys);
        this.wrap = wrap;
    }

    @Override
    public int transform(byte[] in, int offset, int length, byte[] out, int outOffset) {
        int old = input.length;
        input = Arrays.copyOf(input, old + length);
        System.arraycopy(in, offset, input, old, length);
        // Nothing is produced before doFinal, so it always returns 0 and never writes to out.
        return 0;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public byte[] doFinal(byte[] in, int offset, int length) {
        transform(in, offset, length, null, 0);
        byte[] data = input;
        input = new byte[0];
        // Wrapping needs at least two 8-byte blocks and unwrapping three, the extra one being the
        // check block; e.g. a 16-byte key wraps into 24 bytes.
        if (data.length % 8 != 0 || data.length < (wrap ? 16 : 24)) {
            throw new CodecException("key wrap needs whole 64-bit blocks");
        }
        // n counts the 8-byte data blocks; a holds the running check value and r the data blocks.
        int n = wrap ? data.length / 8 : data.length / 8 - 1;
        byte[] a = wrap ? DEFAULT_IV.clone() : Arrays.copyOf(data, 8);
        byte[] r = wrap ? data.clone() : Arrays.copyOfRange(data, 8, data.length);
        byte[] block = new byte[16];
        for (int j = 0; j < 6; j++) {
            for (int k = 1; k <= n; k++) {
                int i = wrap ? k : n + 1 - k;
                // Wrapping numbers the steps t = n*j + i from 1 to 6n; unwrapping walks j and i
                // backwards so each step meets the same t, e.g. from 12 down to 1 for n = 2.
                long t = (long) n * (wrap ? j : 5 - j) + i;
                if (wrap) {
                    System.arraycopy(a, 0, block, 0, 8);
                    System.arraycopy(r, (i - 1) * 8, block, 8, 8);
                    AesCipher.encryptBlock(block, encKeys, rounds);
                    // Wrap XORs t into the first 8 bytes after encrypting.
                    xorCounter(block, t);
                } else {
                    System.arraycopy(a, 0, block, 0, 8);
                    // Unwrap XORs t in before decrypting, undoing the wrap order.
                    xorCounter(block, t);
                    System.arraycopy(r, (i - 1) * 8, block, 8, 8);
                    AesCipher.decryptBlock(block, decKeys, rounds);
                }
                System.arraycopy(block, 0, a, 0, 8);
                System.arraycopy(block, 8, r, (i - 1) * 8, 8);
            }
        }
        if (!wrap) {
            // The recovered check value must equal DEFAULT_IV, or the data was not wrapped with
            // this key.
            if (!Arrays.equals(a, DEFAULT_IV)) {
                throw new CodecException("key unwrap: integrity check failed");
            }
            return r;
        }
        byte[] out = new byte[data.length + 8];
        System.arraycopy(a, 0, out, 0, 8);
        System.arraycopy(r, 0, out, 8, r.length);
        return out;
    }

    static void xorCounter(byte[] block, long t) {
        for (int b = 0; b < 8; b++) {
            // t is XORed big-endian into bytes 0..7, so t = 12 changes only byte 7.
            block[7 - b] ^= (byte) (t >>> (8 * b));
        }
    }
}
