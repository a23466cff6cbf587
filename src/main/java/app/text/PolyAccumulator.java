/*
 * update buffers bytes and folds each full 16-byte block into h through reduce, using BigInteger
 * arithmetic modulo P on the word arrays via EdMath.
 */
package app.text;

import java.math.BigInteger;
import org.bouncycastle.util.Pack;

/**
 * Poly1305 (RFC 8439) accumulator for AeadStream: r and s are four little-endian 32-bit words, h
 * holds the accumulator as four 32-bit words plus the bits from 2^128 up; full 16-byte blocks are
 * reduced as they arrive, a partial last block is left in buffer for the caller to pad.
 */
public class PolyAccumulator {
    /**
     * P = 2^130 - 5, the Poly1305 prime.
     */
    static final BigInteger P = BigInteger.ONE.shiftLeft(130).subtract(BigInteger.valueOf(5));

    public int position;
    public byte[] buffer = new byte[16];
    public int[] h = new int[5];
    public int[] r = new int[4];
    public int[] s = new int[4];
    public byte[] tag;

    /**
     * Clears the accumulator and the buffered count; r and s keep their values, so the key
     * survives a reset.
     */
    public void reset() {
        position = 0;
        h = new int[5];
        tag = null;
    }

    public void update(byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            buffer[position++] = data[offset + i];
            if (position == 16) {
                // hibit 1 adds 2^128 for a full block (Poly1305's appended 0x01 byte); position
                // then returns to 0 so the buffer refills.
                reduce(buffer, 16, 0, 1, this);
                position = 0;
            }
        }
    }

    /** Reads length bytes at offset as little-endian 32-bit words into words. */
    public void absorb(byte[] data, int offset, int length, int[] words) {
        Pack.littleEndianToInt(data, offset, words, 0, length / 4);
    }

    /** acc.h = (acc.h + block + hibit * 2^128) * r mod 2^130 - 5, for the length bytes at offset. */
    public void reduce(byte[] block, int length, int offset, int hibit, PolyAccumulator acc) {
        // For example, block bytes 01 followed by fifteen 00 with hibit 1 give m = 1 + 2^128.
        BigInteger m = EdMath.le(block, offset, length).add(BigInteger.valueOf(hibit).shiftLeft(128));
        EdMath.put(acc.h, EdMath.get(acc.h).add(m).multiply(EdMath.get(acc.r)).mod(P));
    }

    public byte[] getTag() {
        return tag;
    }
}
