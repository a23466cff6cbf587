/*
 * Computes a 128-bit MD5 hash in steps. update splits incoming bytes into 64-byte blocks and keeps
 * any partial block in buffer, while processBlock folds each full block into the four state words.
 * count holds the total message length in bits; update keeps it current, and digest uses it both
 * to find where padding must end and as the appended length field. digest pads by calling update
 * itself, then writes state out little-endian into output, and it does not reset, so reset must
 * run before the object hashes a new message. Both update and digest throw CodedException 702 when
 * Flags.autoFlush is false.
 */
package app.text;

/**
 * This class represents a general-purpose algorithm capable of producing
 * a condensed 128-bit MD5 representation of a message block of arbitrary
 * size.
 */
public class Md5Digest extends StreamWriter
{
  // Variables
  //-------------------------------------------------------------------------

  /**
   * The message digest state.
   */
  public int[] state;

  /**
   * The number of bits processed so far, subdivided as a low- and
   * high-order pair. This is used for padding purposes.
   */
  public int[] count;

  /**
   * The buffer used to store partial data blocks.
   */
  public byte[] buffer;

  // Constructors
  //-------------------------------------------------------------------------

  /**
   * Constructs a new <code>Md5Digest</code> object with an initially-
   * empty state.
   */
  public Md5Digest()
  {
    // Initialize this instance's variables
    state = new int[4];
    // count[0] holds the low 32 bits of the bit length and count[1] the high bits, so messages
    // longer than 2^32 bits are still counted.
    count = new int[2];
    buffer = new byte[64];
    outputBits = 128;
    // reset loads the starting state words; without it state would stay all zeros and no result
    // would match MD5.
    reset();
  }

  // Methods
  //-------------------------------------------------------------------------

  @Override
public Object clone()
  {
    // Create the copy
	  Md5Digest copy = new Md5Digest();

    // Copy the current values
    for (int la = 0; la < state.length; la++)
      copy.state[la] = state[la];
    // The copy has its own arrays, so copying count and buffer lets it continue from the same
    // mid-block position and be updated or finished without affecting this object.
    for (int la = 0; la < count.length; la++)
      copy.count[la] = count[la];
    for (int la = 0; la < buffer.length; la++)
      copy.buffer[la] = buffer[la];

    // Return the copy
    return copy;
  }

  /**
   * Processes another 16-word block.
   * @param buffer The block to process.
   */
  public final void processBlock(byte[] buffer)
  {
    // Initialize this message block
    int a = state[0];
    int b = state[1];
    int c = state[2];
    int d = state[3];
    // Every 4 bytes become one word, so a 64-byte block gives the 16 words x[0] to x[15] that the
    // rounds read; a shorter buffer would make those indexes fail.
    int[] x = new int[buffer.length / 4];
    for (int i = 0, j = 0; i < x.length; i++)
    {
      // Words are built little-endian, and each shifted byte is masked because Java sign-extends
      // negative bytes: byte 0x80 shifted by 8 gives 0xffff8000, and the mask cuts it to 0x8000.
      x[i] = buffer[j++] & 0xff;
      x[i] |= (buffer[j++] << 8) & 0xff00;
      x[i] |= (buffer[j++] << 16) & 0xff0000;
      x[i] |= (buffer[j++] << 24) & 0xff000000;
    }

    // Round 1
    a = StringBuilderUtil.sumInts((b & c) | (~b & d), x[0], 0xd76aa478, a);
    // Each step adds the round function, message word, constant and old value through sumInts,
    // then rotates left by 7 and adds b; the two shifts sum to 32, which makes the pair a 32-bit
    // rotation.
    a = (a << 7 | (a >>> 25)) + b;
    d = StringBuilderUtil.sumInts((a & b) | (~a & c), x[1], 0xe8c7b756, d);
    d = (d << 12 | (d >>> 20)) + a;
    c = StringBuilderUtil.sumInts((d & a) | (~d & b), x[2], 0x242070db, c);
    c = (c << 17 | (c >>> 15)) + d;
    b = StringBuilderUtil.sumInts((c & d) | (~c & a), x[3], 0xc1bdceee, b);
    b = (b << 22 | (b >>> 10)) + c;
    a = StringBuilderUtil.sumInts((b & c) | (~b & d), x[4], 0xf57c0faf, a);
    a = (a << 7 | (a >>> 25)) + b;
    d = StringBuilderUtil.sumInts((a & b) | (~a & c), x[5], 0x4787c62a, d);
    d = (d << 12 | (d >>> 20)) + a;
    c = StringBuilderUtil.sumInts((d & a) | (~d & b), x[6], 0xa8304613, c);
    c = (c << 17 | (c >>> 15)) + d;
    b = StringBuilderUtil.sumInts((c & d) | (~c & a), x[7], 0xfd469501, b);
    b = (b << 22 | (b >>> 10)) + c;
    a = StringBuilderUtil.sumInts((b & c) | (~b & d), x[8], 0x698098d8, a);
    a = (a << 7 | (a >>> 25)) + b;
    d = StringBuilderUtil.sumInts((a & b) | (~a & c), x[9], 0x8b44f7af, d);
    d = (d << 12 | (d >>> 20)) + a;
    c = StringBuilderUtil.sumInts((d & a) | (~d & b), x[10], 0xffff5bb1, c);
    c = (c << 17 | (c >>> 15)) + d;
    b = StringBuilderUtil.sumInts((c & d) | (~c & a), x[11], 0x895cd7be, b);
    b = (b << 22 | (b >>> 10)) + c;
    a = StringBuilderUtil.sumInts((b & c) | (~b & d), x[12], 0x6b901122, a);
    a = (a << 7 | (a >>> 25)) + b;
    d = StringBuilderUtil.sumInts((a & b) | (~a & c), x[13], 0xfd987193, d);
    d = (d << 12 | (d >>> 20)) + a;
    c = StringBuilderUtil.sumInts((d & a) | (~d & b), x[14], 0xa679438e, c);
    c = (c << 17 | (c >>> 15)) + d;
    b = StringBuilderUtil.sumInts((c & d) | (~c & a), x[15], 0x49b40821, b);
    b = (b << 22 | (b >>> 10)) + c;

    // Round 2
    a = StringBuilderUtil.sumInts((b & d) | (c & ~d), x[1], 0xf61e2562, a);
    // Round 2 uses a different selection function, takes message words in the order 1, 6, 11, 0,
    // stepping by 5 modulo 16, and rotates by 5, 9, 14 and 20.
    a = (a << 5 | (a >>> 27)) + b;
    d = StringBuilderUtil.sumInts((a & c) | (b & ~c), x[6], 0xc040b340, d);
    d = (d << 9 | (d >>> 23)) + a;
    c = StringBuilderUtil.sumInts((d & b) | (a & ~b), x[11], 0x265e5a51, c);
    c = (c << 14 | (c >>> 18)) + d;
    b = StringBuilderUtil.sumInts((c & a) | (d & ~a), x[0], 0xe9b6c7aa, b);
    b = (b << 20 | (b >>> 12)) + c;

    a = StringBuilderUtil.sumInts((b & d) | (c & ~d), x[5], 0xd62f105d, a);
    a = (a << 5 | (a >>> 27)) + b;
    d = StringBuilderUtil.sumInts((a & c) | (b & ~c), x[10], 0x02441453, d);
    d = (d << 9 | (d >>> 23)) + a;
    c = StringBuilderUtil.sumInts((d & b) | (a & ~b), x[15], 0xd8a1e681, c);
    c = (c << 14 | (c >>> 18)) + d;
    b = StringBuilderUtil.sumInts((c & a) | (d & ~a), x[4], 0xe7d3fbc8, b);
    b = (b << 20 | (b >>> 12)) + c;

    a = StringBuilderUtil.sumInts((b & d) | (c & ~d), x[9], 0x21e1cde6, a);
    a = (a << 5 | (a >>> 27)) + b;
    d = StringBuilderUtil.sumInts((a & c) | (b & ~c), x[14], 0xc33707d6, d);
    d = (d << 9 | (d >>> 23)) + a;
    c = StringBuilderUtil.sumInts((d & b) | (a & ~b), x[3], 0xf4d50d87, c);
    c = (c << 14 | (c >>> 18)) + d;
    b = StringBuilderUtil.sumInts((c & a) | (d & ~a), x[8], 0x455a14ed, b);
    b = (b << 20 | (b >>> 12)) + c;

    a = StringBuilderUtil.sumInts((b & d) | (c & ~d), x[13], 0xa9e3e905, a);
    a = (a << 5 | (a >>> 27)) + b;
    d = StringBuilderUtil.sumInts((a & c) | (b & ~c), x[2], 0xfcefa3f8, d);
    d = (d << 9 | (d >>> 23)) + a;
    c = StringBuilderUtil.sumInts((d & b) | (a & ~b), x[7], 0x676f02d9, c);
    c = (c << 14 | (c >>> 18)) + d;
    b = StringBuilderUtil.sumInts((c & a) | (d & ~a), x[12], 0x8d2a4c8a, b);
    b = (b << 20 | (b >>> 12)) + c;

    // Round 3
    a = StringBuilderUtil.sumInts(b ^ c ^ d, x[5], 0xfffa3942, a);
    // Round 3 combines the three other words with XOR, takes message words from 5 stepping by 3
    // modulo 16, and rotates by 4, 11, 16 and 23.
    a = (a << 4 | (a >>> 28)) + b;
    d = StringBuilderUtil.sumInts(a ^ b ^ c, x[8], 0x8771f681, d);
    d = (d << 11 | (d >>> 21)) + a;
    c = StringBuilderUtil.sumInts(d ^ a ^ b, x[11], 0x6d9d6122, c);
    c = (c << 16 | (c >>> 16)) + d;
    b = StringBuilderUtil.sumInts(c ^ d ^ a, x[14], 0xfde5380c, b);
    b = (b << 23 | (b >>> 9)) + c;

    a = StringBuilderUtil.sumInts(b ^ c ^ d, x[1], 0xa4beea44, a);
    a = (a << 4 | (a >>> 28)) + b;
    d = StringBuilderUtil.sumInts(a ^ b ^ c, x[4], 0x4bdecfa9, d);
    d = (d << 11 | (d >>> 21)) + a;
    c = StringBuilderUtil.sumInts(d ^ a ^ b, x[7], 0xf6bb4b60, c);
    c = (c << 16 | (c >>> 16)) + d;
    b = StringBuilderUtil.sumInts(c ^ d ^ a, x[10], 0xbebfbc70, b);
    b = (b << 23 | (b >>> 9)) + c;

    a = StringBuilderUtil.sumInts(b ^ c ^ d, x[13], 0x289b7ec6, a);
    a = (a << 4 | (a >>> 28)) + b;
    d = StringBuilderUtil.sumInts(a ^ b ^ c, x[0], 0xeaa127fa, d);
    d = (d << 11 | (d >>> 21)) + a;
    c = StringBuilderUtil.sumInts(d ^ a ^ b, x[3], 0xd4ef3085, c);
    c = (c << 16 | (c >>> 16)) + d;
    b = StringBuilderUtil.sumInts(c ^ d ^ a, x[6], 0x04881d05, b);
    b = (b << 23 | (b >>> 9)) + c;

    a = StringBuilderUtil.sumInts(b ^ c ^ d, x[9], 0xd9d4d039, a);
    a = (a << 4 | (a >>> 28)) + b;
    d = StringBuilderUtil.sumInts(a ^ b ^ c, x[12], 0xe6db99e5, d);
    d = (d << 11 | (d >>> 21)) + a;
    c = StringBuilderUtil.sumInts(d ^ a ^ b, x[15], 0x1fa27cf8, c);
    c = (c << 16 | (c >>> 16)) + d;
    b = StringBuilderUtil.sumInts(c ^ d ^ a, x[2], 0xc4ac5665, b);
    b = (b << 23 | (b >>> 9)) + c;

    // Round 4
    a = StringBuilderUtil.sumInts(c ^ (b | ~d), x[0], 0xf4292244, a);
    // Round 4 uses c ^ (b | ~d) and its rotations, takes message words from 0 stepping by 7 modulo
    // 16, and rotates by 6, 10, 15 and 21.
    a = (a << 6 | (a >>> 26)) + b;
    d = StringBuilderUtil.sumInts(b ^ (a | ~c), x[7], 0x432aff97, d);
    d = (d << 10 | (d >>> 22)) + a;
    c = StringBuilderUtil.sumInts(a ^ (d | ~b), x[14], 0xab9423a7, c);
    c = (c << 15 | (c >>> 17)) + d;
    b = StringBuilderUtil.sumInts(d ^ (c | ~a), x[5], 0xfc93a039, b);
    b = (b << 21 | (b >>> 11)) + c;

    a = StringBuilderUtil.sumInts(c ^ (b | ~d), x[12], 0x655b59c3, a);
    a = (a << 6 | (a >>> 26)) + b;
    d = StringBuilderUtil.sumInts(b ^ (a | ~c), x[3], 0x8f0ccc92, d);
    d = (d << 10 | (d >>> 22)) + a;
    c = StringBuilderUtil.sumInts(a ^ (d | ~b), x[10], 0xffeff47d, c);
    c = (c << 15 | (c >>> 17)) + d;
    b = StringBuilderUtil.sumInts(d ^ (c | ~a), x[1], 0x85845dd1, b);
    b = (b << 21 | (b >>> 11)) + c;

    a = StringBuilderUtil.sumInts(c ^ (b | ~d), x[8], 0x6fa87e4f, a);
    a = (a << 6 | (a >>> 26)) + b;
    d = StringBuilderUtil.sumInts(b ^ (a | ~c), x[15], 0xfe2ce6e0, d);
    d = (d << 10 | (d >>> 22)) + a;
    c = StringBuilderUtil.sumInts(a ^ (d | ~b), x[6], 0xa3014314, c);
    c = (c << 15 | (c >>> 17)) + d;
    b = StringBuilderUtil.sumInts(d ^ (c | ~a), x[13], 0x4e0811a1, b);
    b = (b << 21 | (b >>> 11)) + c;

    a = StringBuilderUtil.sumInts(c ^ (b | ~d), x[4], 0xf7537e82, a);
    a = (a << 6 | (a >>> 26)) + b;
    d = StringBuilderUtil.sumInts(b ^ (a | ~c), x[11], 0xbd3af235, d);
    d = (d << 10 | (d >>> 22)) + a;
    c = StringBuilderUtil.sumInts(a ^ (d | ~b), x[2], 0x2ad7d2bb, c);
    c = (c << 15 | (c >>> 17)) + d;
    b = StringBuilderUtil.sumInts(d ^ (c | ~a), x[9], 0xeb86d391, b);
    b = (b << 21 | (b >>> 11)) + c;

    // Add the calculated values to the state
    state[0] += a;
    // Adding each working word back into state, with 32-bit wraparound, chains the blocks, so
    // every block's result depends on all earlier ones.
    state[1] += b;
    state[2] += c;
    state[3] += d;
  }

  /**
   * Adds a range of message bytes: buffered bytes are completed into one block first, then whole
   * 64-byte blocks are read straight from the input, and the leftover tail is saved in buffer for
   * the next call.
   */
  @Override
public void update(byte[] buffer, int start, int length)
  {
    // Make sure everything's okay
    if (!Flags.autoFlush)
      throw new CodedException(702, ChallengeHelper.xorDecode("", 0, 18, 84));

    // Get the low index
    int index = (count[0] >>> 3) & 0x3f;

    // Update the state
    if (((count[0] += length << 3) & 0xffffffffL) < (length << 3))
      count[1]++;
    // This adds the part of the bit count that length << 3 pushes past 32 bits; for example, 2^29
    // bytes is 2^32 bits, which adds zero to the low word and 1 here.
    count[1] += (length >>> 29);

    // If enough data to fill a full input block
    int inLength = 64 - index;
    int inputIndex = 0;
    // Example: after 100 bytes the index is 36, so a 100-byte call fills 28 bytes to end the
    // block, hashes bytes 28 to 91 as one block, and leaves 8 bytes, which are stored at index 0.
    if (length >= inLength)
    {
      // Process the input buffer
      System.arraycopy(buffer, start, this.buffer, index, inLength);
      processBlock(this.buffer);

      // Process each block
      byte[] inputBlock = new byte[64];
      // The test inputIndex + 63 < length makes sure a full 64 bytes remain before a block is
      // read.
      for (inputIndex = inLength; (inputIndex + 63) < length;
        inputIndex += 64)
      {
        System.arraycopy(buffer, inputIndex + start, inputBlock, 0, 64);
        processBlock(inputBlock);
      }
      // The saved block has just been hashed, so the leftover tail goes to the start of buffer.
      index = 0;
    }

    // Update the input buffer
    System.arraycopy(buffer, start + inputIndex, this.buffer, index,
      length-inputIndex);
  }

  /**
   * Finishes the hash by padding the message to a multiple of 64 bytes that ends with the 8-byte
   * bit length, then returns state as 16 bytes, which is the same array stored in output.
   */
  @Override
public byte[] digest()
  {
    // Make sure everything's okay
    if (!Flags.autoFlush)
      throw new CodedException(702, ChallengeHelper.xorDecode("", 18, 18, 90));

    // Encode the bit count as 8 little-endian bytes
    byte[] bits = toBytes(count);

    // Pad out to 56 mod 64
    int index = (count[0] >>> 3) & 0x3f;
    // Padding stops 8 bytes short of a block boundary: index 36 needs 20 bytes to reach 56, while
    // index 60 needs 60 bytes, which reaches 120, and the length then fills the block to 128.
    int padLen = (index < 56) ? (56-index) : (120-index);
    byte[] padding = new byte[padLen];
    padding[0] = (byte)0x80;
    for (int la = 1; la < padLen; la++)
      padding[la] = 0;
    // These update calls advance count, which is why bits was captured before padding; capturing
    // it afterwards would append the wrong length.
    update(padding, 0, padding.length);

    // Append length (before padding)
    update(bits, 0, bits.length);

    // Save the calculated value
    this.output = toBytes(state);   
    return output;
  }

  /**
   * Returns an array of bytes constructed from an int array.
   * @param firstWord The array to use.
   * @return The resulting array of bytes.
   */
  public final byte[] toBytes(int[] firstWord)
  {
    // Writes each int low byte first, so four state words become 16 bytes and the two count words
    // become 8.
    byte[] bytes = new byte[firstWord.length * 4];
    for (int i = 0, j = 0; i < firstWord.length; i++) {
		bytes[j++] = (byte) firstWord[i];
		bytes[j++] = (byte) (firstWord[i] >>> 8);
		bytes[j++] = (byte) (firstWord[i] >>> 16);
		bytes[j++] = (byte) (firstWord[i] >>> 24);
	}
    return bytes;
  }

  /**
   * Returns the object to the empty-message state: zero length, the four standard MD5 starting
   * words, and a cleared partial-block buffer.
   */
  @Override
public void reset()
  {
    // Apply the initial conditions
    count[1] = count[0] = 0;
    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
    for (int la = 0; la < buffer.length; la++)
      buffer[la] = 0;
  }

}
