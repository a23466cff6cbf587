/*
 * Input stream that decompresses on demand. read asks the inflater for output and, whenever the
 * inflater has none and has not finished, feeds it another chunk from source. The first read after
 * the end calls closeChecksum, and readExact then takes trailer bytes from the byte boundary where
 * the compressed data stopped.
 */
package app.text;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a compressed stream from source and hands out the bytes the inflater (ReadBuffer) makes of
 * it. At the end of the compressed data closeChecksum() runs once, so a subclass can check a trailer.
 */
public class PacketInputStream extends InputStream {
    public InputStream source;
    public ReadBuffer inflater;
    public byte[] inputBuffer;
    public long bytesRead = 0L;
    public boolean ended = false;

    public PacketInputStream(InputStream source, ReadBuffer inflater, int bufferSize) {
        this.source = source;
        this.inflater = inflater;
        this.inputBuffer = new byte[bufferSize];
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        // Masking gives 0 to 255, so a 0xFF byte is not mistaken for the end of the stream.
        return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        // An empty request returns at once without reading the source.
        if (length == 0)
            return 0;
        while (true) {
            int count = inflater.inflate(buffer, offset, length);
            if (count > 0)
                return count;
            if (inflater.isFinished()) {
                if (!ended) {
                    ended = true;
                    // ended limits the check to one call; later reads just return -1.
                    closeChecksum();
                }
                return -1;
            }
            int n = source.read(inputBuffer, 0, inputBuffer.length);
            // The source ended before the inflater finished.
            if (n < 0)
                throw new EOFException("Unexpected end of compressed input");
            bytesRead += n;
            inflater.setInput(inputBuffer, 0, n);
        }
    }

    /** Called once when the compressed data has ended; the plain stream has no trailer. */
    public void closeChecksum() {
    }

    /** The next count bytes after the compressed data: first those the inflater holds unread, then the source's. */
    public byte[] readExact(int count) {
        byte[] out = new byte[count];
        BitBuffer in = inflater.bitInput;
        in.alignToByte();
        // Bytes still buffered in the inflater's input come first, and the rest come from source.
        int got = in.buffer == null ? 0 : in.readBytes(out, 0, count);
        try {
            while (got < count) {
                int n = source.read(out, got, count - got);
                if (n < 0)
                    throw new EOFException("Unexpected end of compressed input");
                bytesRead += n;
                got += n;
            }
        } catch (IOException e) {
            // EOFException is also an IOException, so a source that runs short also ends up as
            // InflateException 101.
            throw new InflateException(101, CodedException.messageOf(e));
        }
        return out;
    }
}
