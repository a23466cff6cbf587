package app.text;

/**
 * Reads bit fields, least significant bit first, from a byte buffer. Holds a
 * small bit reservoir ({@code bitBuf}/{@code bitCount}) so fields that
 * straddle byte boundaries can be read one at a time, along with
 * {@link #readBytes} for raw bytes.
 */
public class BitBuffer {
    public byte[] buffer;
    public int readPos = 0;
    public int limit = 0;
    public int bitBuf = 0;
    public int bitCount = 0;

    // ==== Reading bits (LSB-first) ====

    public int readBits(int numBits)
    {
        int bits = this.peekBits(numBits);
 
        if (bits != -1)
            this.skipBits(numBits);
  
        return bits;
    }
  
    public int readBytes(byte[] builder, int offset, int n)
    {
        int consumed = 0;

        // Drain the reservoir byte-by-byte (bits held in bitBuf).
        while (this.bitCount > 0 && n > 0) {
            builder[offset] = (byte) this.bitBuf;
            this.bitBuf >>= 8;
            this.bitCount -= 8;
            consumed++;
            n--;
            offset++;
        }
        
        if (n == 0) return consumed;

        // Bulk copy as many of the remaining bytes as are available
        int available = this.limit - this.readPos;
        if (n > available)
            n = available;
      
        System.arraycopy(this.buffer, this.readPos, builder, offset, n);
        this.readPos += n;
        consumed += n;

        // Realign after bulk copy
        boolean immediate = ((this.readPos - this.limit) & 0x01) != 0;
        
        if (immediate) {
            this.bitBuf = this.buffer[this.readPos++] & 0xFF;
            this.bitCount = 8;
        }
     
        return consumed;
    }

    
    
    public void skipBits(int numBits)
    {
        this.bitBuf >>= numBits;
        this.bitCount -= numBits;
    }
 
    public int peekBits(int numBits)
    {
        if (this.bitCount >= numBits)
            return this.bitBuf & ((1 << numBits) - 1);

        if (this.readPos == this.limit)
            return -1;
      
        boolean immediate = this.readPos == (this.limit - 1);

        if (immediate)
        {
            if (this.bitCount + 8 < numBits)
                return -1;
            
            this.bitBuf = this.bitBuf | ((this.buffer[this.readPos++] & 0xFF) << this.bitCount);
            this.bitCount += 8;
        }
        else
        {
            this.bitBuf = this.bitBuf | ((this.buffer[this.readPos++] & 0xFF) | ((this.buffer[this.readPos++] & 0xFF) << 8)) << this.bitCount;
            this.bitCount += 16;
        }
        int mask = (1 << numBits) - 1;
        int bits = this.bitBuf & mask;
        return bits;
    }
  
    public int takeBits(int numBits)
    {
        int bits = peekBits(numBits);
        if (bits != -1)
            skipBits(numBits);
        return bits;
    }
    
    public void alignToByte()
    {
        this.bitBuf = this.bitBuf >> (this.bitCount & 7);
        this.bitCount = this.bitCount & 65528;
    }

    public boolean isEmpty() {
        return this.readPos == this.limit;
    }
    
    public int availableBits() {
        return this.limit - this.readPos + (this.bitCount >> 3);
    }

    
}
