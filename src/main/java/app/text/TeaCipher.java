package app.text;

// TEA block cipher primitives on big-endian 32-bit words
public class TeaCipher extends BlockCipherSpec {
	
	// TEA round constant
	private static final int TEA_MAGIC = 0x9e3779b9;

	// Extract 32-bit word from buffer
	public static int readInt(final byte[] buf, final int offset) {
		// The masks drop the sign-extension bits each byte picks up when widened to int; for
		// example, bytes 80 00 00 01 give 0x80000001.
		final int res = buf[offset] << 24 & ~0xffffff | buf[offset + 1] << 16 & 0xff0000 | buf[offset + 2] << 8 & 0xff00;
		return res | buf[offset + 3] & 0xff;
	}
	
	// Insert 32-bit word into buffer
	public static void writeInt(final int val, final byte[] buf, final int offset) {
		buf[offset] = (byte)(val >>> 24);
		buf[offset + 1] = (byte)(val >>> 16);
		buf[offset + 2] = (byte)(val >>> 8);
		buf[offset + 3] = (byte)val;
	}
	
	// extract key values from buffer
	public static void loadKey(final byte[] buf, final int[] key) {
		// Reads 16 key bytes as four big-endian words; buf must hold at least 16 bytes.
		for(int i = 0; i < 4; i++) {
			key[i] = readInt(buf, i * 4);
		}
	}
	
	// buffer is expected to be in big endian format and contain at least 64 bits
	public static void encipher(final byte[] buffer, final int[] key, final int rounds) {
		// TEA uses a 64-bit block, pack two 32-bit words from buffer
		int v0 = readInt(buffer, 0);
		int v1 = readInt(buffer, 4);
		
		// encipher buffer using cipher key
		int sum = 0;
		for(int i = 0; i < rounds; i++) {
			// The round constant is 0x9e3779b9, and sum wraps silently in int arithmetic, which
			// the cipher relies on.
			sum += TEA_MAGIC;
			v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
			// v1 must use the v0 just updated in this round; swapping these two lines gives a
			// different cipher.
			v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
		}
		
		// write resulting data to buffer
		writeInt(v0, buffer, 0);
		writeInt(v1, buffer, 4);
	}
	
}
