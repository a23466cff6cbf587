/*
 * Pads the buffered input and squeezes a fixed 64-byte output from the inherited Keccak state.
 */
package app.text;

/**
 * Implementation of Keccak with fixed bit-length.
 */
public class KeccakDigest extends Keccak {
	/**
	 * Constructor builds a Keccak for 512 bit fixed length.
	 */
	public KeccakDigest() {
		outputBits = 512;
		rateBytes = 136;
	}

	@Override
	public byte[] digest() {
		byte[] input = this.buffer;
		int k = this.bufferPos;
		// Rounds the length up to the next multiple of rateBytes and always leaves room for
		// padding, so 10 buffered bytes give 136 and 136 give 272.
		byte[] block = new byte[k + rateBytes - k % rateBytes];
		System.arraycopy(input, 0, block, 0, k);


		block[k] |= 0x1F;
		block[(rateBytes - 1)] = ((byte) (block[(rateBytes - 1)] ^ 0xFFFFFF80));
		this.output = new byte[outputBits / 8];

		k = 0;
		// Each pass reads at most 17 lanes (136/8), low byte first, so the 64 output bytes come
		// from one pass.
		while (k < outputBits / 8) {
			absorb(block, rateBytes);
			for (int y = 0; y < 5; y++) {
				for (int x = 0; x < 5; x++) {
					if (y * 5 + x < rateBytes / 8) {
						long lane = this.state[x][y];

						for (int b = 0; (b < 8) && (k < outputBits / 8); b++) {
							this.output[(k++)] = ((byte) (int) lane);
							lane >>= 8;
						}
					}
				}
			}
			block = new byte[rateBytes];
		}
		return this.output;
	}
}
