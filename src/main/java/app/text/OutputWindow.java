/*
 * Circular store for inflated bytes: writePos advances modulo size, and available grows with each
 * copy.
 */
package app.text;

/**
 * Ring buffer of the inflater's recent output (the 32 KiB sliding window): {@code available} bytes
 * before {@code writePos} are still waiting to be handed to the caller.
 */
public class OutputWindow {
    public byte[] buffer;
    public int size;
    public int mask;
    public int writePos = 0;
    public int available = 0;

    public OutputWindow(int size) {
        this.size = size;
        // As a wrap mask this needs size to be a power of two; 32768 gives 32767.
        this.mask = size - 1;
        this.buffer = new byte[size];
    }

    /** Copies up to len bytes of a stored block from the input, as far as free space and input allow. */
    public int copyFrom(BitBuffer in, int len) {
        len = Math.min(Math.min(len, size - available), in.availableBits());
        int tail = size - writePos;
        int copied;
        // Splits a copy that runs past the end. With size 16, writePos 12 and len 6 it reads 4
        // bytes at 12, then 2 at 0, leaving writePos at (12 + 6) & 15 = 2.
        if (len > tail) {
            copied = in.readBytes(buffer, writePos, tail);
            if (copied == tail)
                copied += in.readBytes(buffer, 0, len - tail);
        } else {
            copied = in.readBytes(buffer, writePos, len);
        }
        writePos = (writePos + copied) & mask;
        available += copied;
        return copied;
    }
}
