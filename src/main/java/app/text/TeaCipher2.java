/*
 * Provides big-endian int packing helpers and an in-place transform of an 8-byte block, driven by
 * a four-word key and a round count.
 */
package app.text;

public class TeaCipher2 extends CipherParams2 {

    public static int readInt(byte[] bytes, int offset) {
        // Masks strip the sign extension of each shifted byte, so bytes 0x80,0,0,1 read as
        // 0x80000001.
        int high = (bytes[offset] << 24) & ~16777215
                | (bytes[offset + 1] << 16) & 16711680
                | (bytes[offset + 2] << 8) & '\uff00';
        return bytes[offset + 3] & 255 | high;
    }

    public static void writeInt(int value, byte[] bytes, int offset) {
        bytes[offset] = (byte)(value >>> 24);
        bytes[offset + 1] = (byte)(value >>> 16);
        bytes[offset + 2] = (byte)(value >>> 8);
        bytes[offset + 3] = (byte)value;
    }

    public static void loadWords(byte[] bytes, int[] words) {
        // Reads the first 16 bytes as four big-endian words; words needs at least four slots.
        for(int index = 0; index < 4; ++index) {
            words[index] = readInt(bytes, index * 4);
        }

    }

    /**
     * Works on the first 8 bytes of block, in place; both mode branches compute the same
     * expression.
     */
    public static void transform(byte[] block, int[] key, int rounds, int mode) {
        // block needs at least 8 bytes, and key at least four words, because indexes are masked to
        // 0..3.
        int left = readInt(block, 0);
        int right = readInt(block, 4);
        if (mode == 0) {
            int sum = 0;
            for(int round = 0; round < rounds; ++round) {
                // left is mixed with a key word chosen by the low two bits of sum, before sum
                // changes.
                left += (right << 4 ^ right >>> 5) + right ^ key[sum & 3] + sum;
                sum -= 1640531527;
                // right uses the updated sum and picks its key word from bits 11 and 12.
                right += (left << 4 ^ left >>> 5) + left ^ key[sum >>> 11 & 3] + sum;
            }
        } else {
            int sum = 0;
            for(int round = 0; round < rounds; ++round) {
                left += (right << 4 ^ right >>> 5) + right ^ key[sum & 3] + sum;
                sum -= 1640531527;
                right += (left << 4 ^ left >>> 5) + left ^ key[sum >>> 11 & 3] + sum;
            }
        }

        // Results go back into bytes 0..7 of block, and any later bytes are untouched.
        writeInt(left, block, 0);
        writeInt(right, block, 4);
    }
}
