/*
 * Packs variable-width bit fields, least significant bit first, into a growable byte array and
 * lets callers drain the finished bytes. writeBits gathers bits in bitBuffer and writes two
 * little-endian bytes once 16 are pending; flushBits writes out what remains; read copies bytes
 * from readPos up to writePos.
 */
package app.text;

public class BitBuffer2
{
  public int writePos;
  public int bitBuffer;
  public int bitCount;
  public int readPos;
  public byte[] buffer;
  public int limit;

  public BitBuffer2()
  {
    // limit stays 20 below the array length, so the two-byte write in writeBits has room before
    // grow runs.
    this.buffer = new byte[33068]; this.limit = 33048; }

  public boolean isEmpty()
  {
    return this.writePos == 0;
  }

  public int read(byte[] dest, int offset, int length) {
    if (this.bitCount >= 8) {
      this.buffer[(this.writePos++)] = (byte)this.bitBuffer;
      this.bitBuffer >>>= 8;
      this.bitCount -= 8;
    }
    int i = Math.min(length, this.writePos - this.readPos);
    System.arraycopy(this.buffer, this.readPos, dest, offset, i);
    this.readPos += i;
    // Once everything has been read, both positions go back to zero so the array is reused.
    if (this.readPos == this.writePos) {
      this.writePos = 0;
      this.readPos = 0;
    }
    return i;
  }

  public void flushBits() {
    if (this.writePos == this.buffer.length) {
      grow();
    }
    if (this.bitCount > 0) {
      this.buffer[(this.writePos++)] = (byte)this.bitBuffer;
    }
    if (this.bitCount > 8) {
      this.buffer[(this.writePos++)] = (byte)(this.bitBuffer >> 8);
    }
    this.bitBuffer = 0;
    this.bitCount = 0;
  }

  public void writeBits(int value, int count) {
    // Any bits of value above count would overlap the next field.
    this.bitBuffer |= value << this.bitCount;
    this.bitCount += count;
    if (this.bitCount >= 16) {
      if (this.writePos > this.limit) {
        grow();
      }
      this.buffer[(this.writePos++)] = (byte)this.bitBuffer;
      this.buffer[(this.writePos++)] = (byte)(this.bitBuffer >> 8);

      this.bitBuffer >>>= 16;
      this.bitCount -= 16;
    }
  }

  public void grow()
  {
    byte[] arrayOfByte = new byte[this.buffer.length * 2];
    System.arraycopy(this.buffer, 0, arrayOfByte, 0, this.buffer.length);
    this.buffer = arrayOfByte;
    this.limit = (this.buffer.length - 20);
  }
}
