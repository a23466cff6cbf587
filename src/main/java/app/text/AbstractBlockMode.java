/*
 * Runs data through a block transform chosen by an integer mode, and leaves the per-mode block
 * work to subclasses. transform checks the bounds first. If finished is set, it hands the whole
 * input to processCtr. Otherwise it trims the length to whole blocks and passes it to
 * processBlocks, which dispatches on mode and bitLength. Mode 5 keeps up to two blocks between
 * calls in buffer, and checked exceptions from subclasses leave transform undeclared through
 * sneakyThrow.
 */
package app.text;

public abstract class AbstractBlockMode implements Transformer {

	public int padding;

	public byte[] buffer = null;
	public int bufferLength = 0;
	public byte[] pending = null;
	public boolean ivSet = false;

	public int blockSize;

	public int mode;
	public boolean finished = false;
	public byte[] iv = null;
	public int counter = 0;

	public int bitLength;   // feedback width in bits; modes 3 and 4 compare it with 8

	public AbstractBlockMode(byte[] iv, int blockSize, int reserved, int mode, int padding, int bitLength) {
		this.blockSize = blockSize;
		this.bitLength = bitLength;
		this.mode = mode;
		this.padding = padding;
		// Array clone makes a copy, so a caller that later edits its iv array does not change this
		// instance.
		this.iv = iv != null ? (byte[]) iv.clone() : null;
		this.pending = new byte[this.blockSize];
		// Two blocks, so processBuffered can always hold the bytes it carries over between calls.
		this.buffer = new byte[this.blockSize * 2];
		this.bufferLength = 0;
		this.counter = 0;
	}

	public abstract void processCbcDecrypt(byte[] in, int inOff, int len,  byte[] out, int outOff) throws CodecException;
	public abstract void processCbcEncrypt(byte[] in, int inOff, int len,  byte[] out, int outOff) throws CodecException;


	public boolean isFinished() {
		return this.ivSet;
	}

	public int transform(byte[] in, int inOff, int len, byte[] out, int outOff) {
		try {
			if(inOff + len > in.length) {
				throw new Exception(Strings.fetchFourth(0, 64, 88));
			} else if(outOff + len > out.length) {
				// This check uses the untrimmed len, so out must fit the full request even when
				// fewer bytes are written.
				throw new Exception(Strings.fetchFourth(64, 65, 61));
			} else if(this.finished) {
				this.processCtr(in, inOff, len, out, outOff);
				return len;
			} else {
				// Modes 3 and 4, and mode 6 with padding 1, take any length. Others drop a partial
				// tail, e.g. blockSize 8 and len 21 give 21/8*8 = 16, and 16 is returned so the
				// caller knows 5 bytes were not handled.
				if(this.mode != 4 && this.mode != 3 && (this.mode != 6 || this.padding != 1)) {
					len = len / this.blockSize * this.blockSize;
				}

				return this.processBlocks(in, inOff, len, out, outOff);
			}
		} catch(Throwable undeclared) {
			// checked exceptions pass through unchanged without being declared
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Big-endian increment with carry: {0x00,0xFF} becomes {0x01,0x00}, and all 0xFF bytes wrap to
	 * all zero.
	 */
	public void incrementCounter(byte[] value) {
		for(int i = value.length - 1; i >= 0; --i) {
			value[i] = (byte)(value[i] + 1 & 255);
			if(value[i] != 0) {
				break;
			}
		}

	}


	public int processBuffered(byte[] in, int inOff, int len, byte[] out, int outOff) throws CodecException {
		int total = this.bufferLength + len;

		// keeps at most two blocks back in the buffer
		int processed;
		// processed grows by whole blocks until at most two blocks remain, e.g. blockSize 8,
		// bufferLength 10, len 20: total 30, then 22 and 14 left, so 16 bytes are processed and 14
		// kept.
		for(processed = 0; total - processed > this.blockSize * 2; processed += this.blockSize) {
			;
		}

		if(processed > 0) {
			byte[] joined = new byte[total];
			System.arraycopy(this.buffer, 0, joined, 0, this.bufferLength);
			System.arraycopy(in, inOff, joined, this.bufferLength, len);
			// The output starts with earlier buffered bytes, so out receives data from previous
			// calls before this call's input.
			this.processEcb(joined, 0, processed, out, outOff);
			this.bufferLength = total - processed;
			System.arraycopy(joined, processed, this.buffer, 0, total - processed);
		} else {
			// No output here; total is at most two blocks, which is the size of buffer, so the
			// append fits.
			System.arraycopy(in, inOff, this.buffer, this.bufferLength, len);
			this.bufferLength += len;
		}

		return processed;
	}

	public abstract void processCfb(byte[] in, int inOff, int len,  byte[] out, int outOff) throws CodecException;
	public abstract void processCfb8(byte[] in, int inOff, int len,  byte[] out, int outOff) throws CodecException;
	public abstract void processCtr(byte[] in, int inOff, int len,  byte[] out, int outOff) throws CodecException;
	public abstract void processEcb(byte[] in, int inOff, int len,  byte[] out, int outOff) throws CodecException;

	public abstract void processOfb(byte[] in, int inOff, int len,  byte[] out, int outOff) throws CodecException;
	public abstract void processOfbBlocks(byte[] in, int inOff, int len,  byte[] out, int outOff) throws CodecException;

	public int processBlocks(byte[] in, int inOff, int len, byte[] out, int outOff) throws CodecException {
		if(this.mode == 2) {
			this.processCfb(in, inOff, len, out, outOff);
		} else if(this.mode == 1) {
			this.processEcb(in, inOff, len, out, outOff);
		} else if(this.mode == 3) {
			if(this.bitLength == 8) {
				this.processCbcEncrypt(in, inOff, len, out, outOff);
			} else {
				this.processCfb8(in, inOff, len, out, outOff);
			}
		} else if(this.mode == 4) {
			if(this.bitLength == 8) {
				this.processOfbBlocks(in, inOff, len, out, outOff);
			} else {
				this.processCbcDecrypt(in, inOff, len, out, outOff);
			}
		} else if(this.mode == 5) {
			// For mode 5 the returned count is the bytes actually written, not the bytes accepted.
			len = this.processBuffered(in, inOff, len, out, outOff);
		} else if(this.mode == 6) {
			this.processOfb(in, inOff, len, out, outOff);
		}

		// A mode outside 1 to 6 writes nothing but still returns len.
		return len;
	}

	/**
	 * The cast to T is erased, so the throwable is rethrown as is; the return type only lets
	 * callers write throw sneakyThrow(...), and it never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
