package app.text;

public class HashDigest128 extends StreamWriter {

	public int[] state = new int[4]; // state (ABCD)
	public byte[] buffer = new byte[ 64 ]; // input buffer
	public int[] words = new int[16]; // current block as little-endian words
	public int bufferOffset = 0; // bytes waiting in buffer
	public long byteCount = 0L; // total bytes digested

	/**
	 * MD4 digest with a 128 bit result.
	 */
	public HashDigest128(){
		// reset() sets the starting chaining words and clears the counters before any data is
		// added.
		outputBits = 128;
		reset();
	}

	// The low-level buffer digesting function.
	@Override
	public void update( byte[] buffer, int offset, int len ) {
		while(len>0) {
			// how much more space is in the buffer?
			int s = Math.min(len,64-bufferOffset);
			System.arraycopy(buffer,offset,this.buffer,bufferOffset,s);
			len-=s;
			offset+=s;
			// add these bytes to the total bytes
			this.byteCount+=s;
			// A block is processed as soon as 64 bytes are buffered, so bufferOffset stays below
			// 64 between calls and the 0x80 write in digest() always has room.
			if((bufferOffset+=s)==64)
				processBlock();
		}
	}

	// Close the digest and return the 16 byte digest data
	@Override
	public byte[] digest(){

		// We need to append a 1 bit to the message, append 0s, then the
		// total length in bits mod 2^64
		// These 1 and 0 bits amount to an 0x80 byte sequence
		buffer[ this.bufferOffset++ ] = (byte)0x80;
		// After the 0x80 byte, fewer than 8 bytes may be left for the length, so the padding
		// spills into one extra block. With 56 bytes buffered the offset becomes 57, which needs a
		// second block.
		if( this.bufferOffset > 56 ) {
			while( this.bufferOffset < 64 )
				buffer[ this.bufferOffset++ ] = 0; // pads the rest of the block
			processBlock(); // Process a buffer full
		}
		// zero pad to byte 56
		while(bufferOffset<56)
			buffer[ this.bufferOffset++ ] = 0;

		// Stick the total number of bits on the end in LE order, 32 bits at a time
		for(this.byteCount<<=3;this.bufferOffset<64;this.byteCount>>>=32) {
			long bc = this.byteCount;
			buffer[ this.bufferOffset++ ] = (byte)(bc & 0xFF);
			buffer[ this.bufferOffset++ ] = (byte)(bc >>> 8);
			buffer[ this.bufferOffset++ ] = (byte)(bc >>> 16);
			buffer[ this.bufferOffset++ ] = (byte)(bc >>> 24);
		}

		processBlock();
		// Each state word is written low byte first, giving 16 bytes from the four words A, B, C,
		// D in that order.
		this.output = new byte[ 16 ];
		for(int ai=0,si=0;si<4;si++) { 
			int gs = this.state[si];

			this.output[ai++ ] = (byte)( gs & 0xff );
			this.output[ai++ ] = (byte)( gs >>> 8 );
			this.output[ai++ ] = (byte)( gs >>> 16 );
			this.output[ai++ ] = (byte)( gs >>> 24 );

			// The state is zeroed after it is read out, so reset() must run before the object
			// digests new data.
			this.state[si] = 0;
		}
		return this.output;
	}

	// Reset state.
	@Override
	public void reset() {
		bufferOffset = 0;
		byteCount = 0;
		// These four words are the standard starting values of the chaining state, and the sums in
		// processBlock wrap modulo 2^32.
		state[0] = 0x67452301; // A
		state[1] = 0xefcdab89; // B
		state[2] = 0x98badcfe; // C
		state[3] = 0x10325476; // D
	}

	// Processes the 64 byte buffer as one block and resets the buffer
	public final void processBlock() {
		int a=this.state[0],b=this.state[1],c=this.state[2],d=this.state[3];
		int g;

		for( int i = 0,in = 0; i < 16; i++) {
			// Masking after each shift strips the sign extension of Java bytes; without it, a byte
			// such as 0x80 would set every high bit of the word.
			this.words[i] = (this.buffer[in++] << 0 & 0x000000ff) 
				| (this.buffer[in++] << 8 & 0x0000ff00) 
				| (this.buffer[in++] << 16 & 0x00ff0000) 
				| (this.buffer[in++] << 24 & 0xff000000);
		}

		/*
		Round 1 forms the following calculations:
		A = (A + ((b & c) | (~b & d)) + X[n]) <<< s */
		a = (g = ((b & c) | (~b & d)) + this.words[0] + a) << 3 | g >>> 29;
		d = (g = ((a & b) | (~a & c)) + this.words[1] + d) << 7 | g >>> 25;
		c = (g = ((d & a) | (~d & b)) + this.words[2] + c) << 11 | g >>> 21;
		b = (g = ((c & d) | (~c & a)) + this.words[3] + b) << 19 | g >>> 13;

		a = (g = ((b & c) | (~b & d)) + this.words[4] + a) << 3 | g >>> 29;
		d = (g = ((a & b) | (~a & c)) + this.words[5] + d) << 7 | g >>> 25;
		c = (g = ((d & a) | (~d & b)) + this.words[6] + c) << 11 | g >>> 21;
		b = (g = ((c & d) | (~c & a)) + this.words[7] + b) << 19 | g >>> 13;

		a = (g = ((b & c) | (~b & d)) + this.words[8] + a) << 3 | g >>> 29;
		d = (g = ((a & b) | (~a & c)) + this.words[9] + d) << 7 | g >>> 25;
		c = (g = ((d & a) | (~d & b)) + this.words[10] + c) << 11 | g >>> 21;
		b = (g = ((c & d) | (~c & a)) + this.words[11] + b) << 19 | g >>> 13;

		a = (g = ((b & c) | (~b & d)) + this.words[12] + a) << 3 | g >>> 29;
		d = (g = ((a & b) | (~a & c)) + this.words[13] + d) << 7 | g >>> 25;
		c = (g = ((d & a) | (~d & b)) + this.words[14] + c) << 11 | g >>> 21;
		b = (g = ((c & d) | (~c & a)) + this.words[15] + b) << 19 | g >>> 13;

		/*
		Round 2 forms the following calculations:
		A = (A + ((b & c) | (b & d) | (c & d)) + X[n] + 5A827999) <<< s */
		a = (g = StringBuilderUtil.sumInts((b & c) | (b & d) | (c & d), this.words[0], 0x5A827999, a)) << 3 | g >>> 29;
		d = (g = StringBuilderUtil.sumInts((a & b) | (a & c) | (b & c), this.words[4], 0x5A827999, d)) << 5 | g >>> 27;
		c = (g = StringBuilderUtil.sumInts((d & a) | (d & b) | (a & b), this.words[8], 0x5A827999, c)) << 9 | g >>> 23;
		b = (g = StringBuilderUtil.sumInts((c & d) | (c & a) | (d & a), this.words[12], 0x5A827999, b)) << 13 | g >>> 19;

		a = (g = StringBuilderUtil.sumInts((b & c) | (b & d) | (c & d), this.words[1], 0x5A827999, a)) << 3 | g >>> 29;
		d = (g = StringBuilderUtil.sumInts((a & b) | (a & c) | (b & c), this.words[5], 0x5A827999, d)) << 5 | g >>> 27;
		c = (g = StringBuilderUtil.sumInts((d & a) | (d & b) | (a & b), this.words[9], 0x5A827999, c)) << 9 | g >>> 23;
		b = (g = StringBuilderUtil.sumInts((c & d) | (c & a) | (d & a), this.words[13], 0x5A827999, b)) << 13 | g >>> 19;

		a = (g = StringBuilderUtil.sumInts((b & c) | (b & d) | (c & d), this.words[2], 0x5A827999, a)) << 3 | g >>> 29;
		d = (g = StringBuilderUtil.sumInts((a & b) | (a & c) | (b & c), this.words[6], 0x5A827999, d)) << 5 | g >>> 27;
		c = (g = StringBuilderUtil.sumInts((d & a) | (d & b) | (a & b), this.words[10], 0x5A827999, c)) << 9 | g >>> 23;
		b = (g = StringBuilderUtil.sumInts((c & d) | (c & a) | (d & a), this.words[14], 0x5A827999, b)) << 13 | g >>> 19;

		a = (g = StringBuilderUtil.sumInts((b & c) | (b & d) | (c & d), this.words[3], 0x5A827999, a)) << 3 | g >>> 29;
		d = (g = StringBuilderUtil.sumInts((a & b) | (a & c) | (b & c), this.words[7], 0x5A827999, d)) << 5 | g >>> 27;
		c = (g = StringBuilderUtil.sumInts((d & a) | (d & b) | (a & b), this.words[11], 0x5A827999, c)) << 9 | g >>> 23;
		b = (g = StringBuilderUtil.sumInts((c & d) | (c & a) | (d & a), this.words[15], 0x5A827999, b)) << 13 | g >>> 19;

		/* Round 3 
		A = (A + (b ^ c ^ d) + X[n] + 6ED9EBA1) <<< s */
		a = (g = StringBuilderUtil.sumInts(b ^ c ^ d, this.words[0], 0x6ED9EBA1, a)) << 3 | g >>> 29;
		d = (g = StringBuilderUtil.sumInts(a ^ b ^ c, this.words[8], 0x6ED9EBA1, d)) << 9 | g >>> 23;
		c = (g = StringBuilderUtil.sumInts(d ^ a ^ b, this.words[4], 0x6ED9EBA1, c)) << 11 | g >>> 21;
		b = (g = StringBuilderUtil.sumInts(c ^ d ^ a, this.words[12], 0x6ED9EBA1, b)) << 15 | g >>> 17;

		a = (g = StringBuilderUtil.sumInts(b ^ c ^ d, this.words[2], 0x6ED9EBA1, a)) << 3 | g >>> 29;
		d = (g = StringBuilderUtil.sumInts(a ^ b ^ c, this.words[10], 0x6ED9EBA1, d)) << 9 | g >>> 23;
		c = (g = StringBuilderUtil.sumInts(d ^ a ^ b, this.words[6], 0x6ED9EBA1, c)) << 11 | g >>> 21;
		b = (g = StringBuilderUtil.sumInts(c ^ d ^ a, this.words[14], 0x6ED9EBA1, b)) << 15 | g >>> 17;

		a = (g = StringBuilderUtil.sumInts(b ^ c ^ d, this.words[1], 0x6ED9EBA1, a)) << 3 | g >>> 29;
		d = (g = StringBuilderUtil.sumInts(a ^ b ^ c, this.words[9], 0x6ED9EBA1, d)) << 9 | g >>> 23;
		c = (g = StringBuilderUtil.sumInts(d ^ a ^ b, this.words[5], 0x6ED9EBA1, c)) << 11 | g >>> 21;
		b = (g = StringBuilderUtil.sumInts(c ^ d ^ a, this.words[13], 0x6ED9EBA1, b)) << 15 | g >>> 17;

		a = (g = StringBuilderUtil.sumInts(b ^ c ^ d, this.words[3], 0x6ED9EBA1, a)) << 3 | g >>> 29;
		d = (g = StringBuilderUtil.sumInts(a ^ b ^ c, this.words[11], 0x6ED9EBA1, d)) << 9 | g >>> 23;
		c = (g = StringBuilderUtil.sumInts(d ^ a ^ b, this.words[7], 0x6ED9EBA1, c)) << 11 | g >>> 21;
		b = (g = StringBuilderUtil.sumInts(c ^ d ^ a, this.words[15], 0x6ED9EBA1, b)) << 15 | g >>> 17;

		// The block's result is added to the chaining state instead of replacing it, so each block
		// depends on every earlier block.
		this.state[0] += a;
		this.state[1] += b;
		this.state[2] += c;
		this.state[3] += d;
		// Clearing bufferOffset here lets update() and digest() refill the buffer from the start.
		this.bufferOffset = 0;
	}

}
