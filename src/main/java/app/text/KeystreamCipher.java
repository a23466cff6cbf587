package app.text;

import nts.*;

/**
 * Block-mode routines built on one primitive, nextKeyBlock, which transforms pending in place;
 * every mode here copies state in and out of iv around it.
 */
public abstract class KeystreamCipher extends AbstractBlockMode {

	public KeystreamCipher(byte[] vectorBytes, int vectorBits, int blockSize, int algId, int keySize, int format) {
		super(vectorBytes, vectorBits, blockSize, algId, keySize, format);
	}

	/**
	 * Must transform the first blockSize bytes of pending in place; every process method
	 * relies on that contract.
	 */
	public abstract void nextKeyBlock() throws CodecException;

	/**
	 * Subclasses that keep their own IV state override this; the base class ignores both arrays
	 * and the offset.
	 */
	public void setIv(byte[] newIv, byte[] previousIv, int offset) {
		// No-op by default.
	}

	@Override
	public void processOfb(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CodecException {
		// The position inside the key block carries over between calls; the counter advances once a block is used up.
		while (length > 0) {
			// A fresh key block is generated only at a block boundary, so a partial block left
			// over from the previous call is consumed first.
			if (counter == 0) {
				System.arraycopy(iv, 0, pending, 0, blockSize);
				nextKeyBlock();
			}
			int start = counter;
			int chunkLen = blockSize - start;
			// Input ends inside this key block: remember the position and leave the counter alone
			// so the next call resumes mid-block.
			if (chunkLen > length) {
				counter = start + length;
				chunkLen = length;
			} else {
				// The whole remainder of the block is used, so the counter moves on and the next
				// pass builds a new key block. Example: blockSize 16, counter 10, length 20
				// uses 6 bytes here, then 14 from the next block.
				incrementCounter(iv);
				counter = 0;
			}
			for (int i = 0; i < chunkLen; i++) {
				output[outputOffset++] = (byte) (input[offset++] ^ pending[start + i]);
			}
			length -= chunkLen;
		}
	}

	@Override
	public void processCfb8(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CodecException {
		// The feedback register starts from iv and is written back at the end, so successive calls
		// chain.
		System.arraycopy(iv, 0, pending, 0, blockSize);
		while (length > 0) {
			nextKeyBlock();
			int chunkLen = Math.min(length, blockSize);
			for (int i = 0; i < chunkLen; i++) {
				output[outputOffset++] = (byte) (input[offset++] ^ pending[i]);
				length--;
			}
		}
		// Saves the last transformed block as the IV for the next call.
		System.arraycopy(pending, 0, iv, 0, blockSize);
	}

	@Override
	public byte[] doFinal(byte[] data, int offset, int length) {
		try {
			// Rejects a range that runs past the end of data before any state changes.
			if (offset + length > data.length) {
				throw new Exception(Strings.fetchFourth(183, 58, 54));
			}
			// Pass-through hands the whole range to processCtr, which resizes pending to length
			// and transforms it in one call.
			if (finished) {
				byte[] result = new byte[length];
				processCtr(data, offset, length, result, 0);
				return result;
			}
			if (mode == 5) {
				// Mode 5 needs more than one block of buffered data; the last two blocks are
				// encrypted from buffer and written in swapped order.
				byte[] part1 = new byte[bufferLength + length];
				int part1Len = processBuffered(data, offset, length, part1, 0);
				if (bufferLength <= blockSize) {
					throw new Exception(Strings.fetchFourth(129, 54, 60));
				}
				byte[] part2 = new byte[blockSize];
				processEcb(buffer, 0, blockSize, part2, 0);
				// Zeroes the tail of buffer past bufferLength before the second block is
				// encrypted.
				for (int i = bufferLength; i < buffer.length; i++) {
					buffer[i] = 0;
				}
				byte[] part3 = new byte[blockSize];
				processEcb(buffer, blockSize, blockSize, part3, 0);
				byte[] result = new byte[bufferLength + part1Len];
				System.arraycopy(part1, 0, result, 0, part1Len);
				System.arraycopy(part3, 0, result, part1Len, part3.length);
				// Only bufferLength - blockSize bytes of part2 are kept, so the result length
				// equals the input length.
				System.arraycopy(part2, 0, result, part1Len + part3.length, bufferLength - blockSize);
				return result;
			}
			byte[] input = data;
			byte[] output;
			if (mode == 3) {
				output = new byte[length];
				processBlocks(input, offset, length, output, 0);
				return output;
			}
			// Example: length 20, blockSize 16 gives remainder 4, so padLen is 12.
			int remainder = length % blockSize;
			if (remainder > 0 && padding == 1 && mode != 4 && mode != 6) {
				throw new Exception(Strings.fetchFourth(241, 70, 3));
			}
			if (padding != 1) {
				// With remainder 0, padLen is a full block, so padded input always gains 1 to
				// blockSize bytes.
				int padLen = blockSize - remainder;
				if (padLen > 0) {
					int outputLen = length + padLen;
					output = new byte[outputLen];
					System.arraycopy(data, offset, output, 0, length);
					offset = 0;
					// The padded copy replaces the caller's array so the caller's data is left
					// untouched.
					data = output;
					byte fill = 0;
					if (padding == 2) {
						fill = (byte) padLen;
					} else if (padding == 4 || padding == 5) {
						fill = (byte) padLen;
					}
					byte[] random = null;
					if (padding == 5) {
						// Random padding is refused unless Flags.autoFlush is set.
						if (!Flags.autoFlush) {
							throw new SdkException(702, Strings.fetchFourth(311, 23, 42));
						}
						random = Bytes.randomBytes(blockSize);
					}
					for (int i = length; i < outputLen; i++) {
						byte value = fill;
						// Only the last pad byte always holds padLen; padding 4 zeroes the earlier
						// ones and padding 5 fills them with random bytes.
						if (i < outputLen - 1) {
							if (padding == 4) {
								value = 0;
							}
							if (padding == 5) {
								value = random[i % blockSize];
							}
						}
						output[i] = value;
					}
					length = outputLen;
				}
			}
			byte[] result = new byte[length];
			processBlocks(data, offset, length, result, 0);
			return result;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public void processCbcDecrypt(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CodecException {
		System.arraycopy(iv, 0, pending, 0, blockSize);
		while (length > 0) {
			nextKeyBlock();
			int chunkLen = Math.min(length, blockSize);
			for (int i = 0; i < chunkLen; i++) {
				output[outputOffset++] = pending[i] = (byte) (pending[i] ^ input[offset++]);
				length--;
			}
		}
		System.arraycopy(pending, 0, iv, 0, blockSize);
	}

	@Override
	public void processCbcEncrypt(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CodecException {
		System.arraycopy(iv, 0, pending, 0, blockSize);
		byte[] previousIv = new byte[blockSize];
		while (length > 0) {
			System.arraycopy(pending, 0, previousIv, 0, blockSize);
			nextKeyBlock();
			output[outputOffset++] = (byte) (pending[0] ^ input[offset++]);
			length--;
			// Shifts the register left one byte and puts pending[0] in the last slot, so the
			// register advances one byte per input byte.
			pending[blockSize - 1] = pending[0];
			System.arraycopy(previousIv, 1, pending, 0, blockSize - 1);
		}
		System.arraycopy(pending, 0, iv, 0, blockSize);
	}

	@Override
	public void processEcb(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CodecException {
		System.arraycopy(iv, 0, pending, 0, blockSize);
		while (length > 0) {
			// Reads a full block each pass, so length must be a multiple of blockSize or input
			// is overrun.
			for (int i = 0; i < blockSize; i++) {
				pending[i] = (byte) (pending[i] ^ input[offset++]);
			}
			nextKeyBlock();
			System.arraycopy(pending, 0, output, outputOffset, blockSize);
			outputOffset += blockSize;
			length -= blockSize;
		}
		System.arraycopy(pending, 0, iv, 0, blockSize);
	}

	@Override
	public void processOfbBlocks(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CodecException {
		System.arraycopy(iv, 0, pending, 0, blockSize);
		byte[] temp = new byte[blockSize];
		while (length > 0) {
			System.arraycopy(pending, 0, temp, 0, blockSize);
			nextKeyBlock();
			byte encrypted = (byte) (pending[0] ^ input[offset++]);
			// Feeds the output byte back into the register before the one-byte shift.
			pending[blockSize - 1] = encrypted;
			output[outputOffset++] = encrypted;
			length--;
			System.arraycopy(temp, 1, pending, 0, blockSize - 1);
		}
		System.arraycopy(pending, 0, iv, 0, blockSize);
	}

	@Override
	public void processCtr(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CodecException {
		// pending is reused only when its length matches; otherwise it is reallocated to exactly
		// length bytes.
		if (pending == null || pending.length != length) {
			pending = new byte[length];
		}
		System.arraycopy(input, offset, pending, 0, length);
		nextKeyBlock();
		System.arraycopy(pending, 0, output, outputOffset, length);
	}

	@Override
	public void processCfb(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CodecException {
		// Steps in whole blocks; length must be a multiple of blockSize.
		while (length > 0) {
			System.arraycopy(input, offset, pending, 0, blockSize);
			offset += blockSize;
			nextKeyBlock();
			System.arraycopy(pending, 0, output, outputOffset, blockSize);
			outputOffset += blockSize;
			length -= blockSize;
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
