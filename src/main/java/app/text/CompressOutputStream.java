/*
 * Compresses written bytes through a DeflateEngine into a BufferedOutput that wraps the given
 * stream. The first write calls writeHeader, and close calls writeTrailer once the engine is
 * drained; both hooks are empty here and can be overridden. flush pushes out pending compressed
 * data so that it ends on a byte boundary. Once the stream is closed, every write or flush throws
 * IOException.
 */
package app.text;

import java.io.IOException;
import java.io.OutputStream;

public class CompressOutputStream extends OutputStream {
    public BufferedOutput rawOutput = null;
    public boolean finished = false;
    public boolean closed = false;
    public DeflateEngine deflater = null;

    public CompressOutputStream(OutputStream rawOutput) {
        this.closed = true;
        this.rawOutput = new BufferedOutput(rawOutput);
        this.deflater = new DeflateEngine(this.rawOutput);
        this.finished = false;
        this.closed = false;
    }

    public CompressOutputStream() {}

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(int value) throws IOException {
        write(new byte[] { (byte)value }, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (this.closed)
            throw new IOException(IntFormatter.fetchFirst(0, 33, 14));
        // Rejects a negative offset or a range past the end; for example, offset 4 with length 8
        // on a 10-byte array throws.
        if (offset < 0 || offset + length > buffer.length)
            throw new ArrayIndexOutOfBoundsException(IntFormatter.fetchFirst(33, 26, 93));
        if (!this.finished) {
            writeHeader();
            this.finished = true;
        }
        this.deflater.feed(buffer, offset, length);
    }

    @Override
    public void flush() throws IOException {
      if (this.closed) {
        throw new IOException(IntFormatter.fetchFirst(59, 33, 20));
      } else {
        // Phase 3 makes deflate run until the state reports done, and a pass that produces nothing
        // before that point is raised as error 199.
        this.deflater.state.phase = 3;
        while(!deflater.state.isDone()){
          if(deflater.deflate() <= 0){
            if(!this.deflater.state.isDone()){
              throw new CodedException(199, IntFormatter.composeTextF(24, 28, 28));
            }
            break;
          }
        }

        DeflateState deflateState = this.deflater.state;
        DeflateEngine deflateEngine = this.deflater;
        int count = deflateEngine.buffer.length;
        byte[] bytes = deflateEngine.buffer;
        int start = 0;
        BitBuffer2 bitBuffer = deflateState.bitBuffer;
        // Pad pending bits with an empty stored block marker before draining
        if (bitBuffer.bitCount > 0) {
          // A stored block header is three zero bits, then byte alignment, then length 0 and its
          // complement 65535, which gives an empty block.
          bitBuffer.writeBits(0, 3);
          bitBuffer.flushBits();
          bitBuffer.writeBits(0, 16);
          bitBuffer.writeBits(65535, 16);
        }

        // Drains whole bytes from the bit buffer into the engine's buffer; count is then reused as
        // the number of bytes actually read.
        count = bitBuffer.read(bytes, start, count);
        if (count > 0) {
          deflateEngine.output.writeBytes(deflateEngine.buffer, start, count);
        }

        deflateEngine.output.flush();
        this.rawOutput.flush();
      }
    }

    public void writeHeader() throws IOException {}

    public void writeTrailer() throws IOException {}

    public void writeWord(int value) throws IOException {
        // Low part first: for 0x12345678 the two calls receive 0x12345678 and then 0x1234.
        this.deflater.writeValue(value);
        this.deflater.writeValue(value >> 16);
    }

    @Override
    public void close() throws IOException {
        if (this.closed)
            return;
        if (!this.finished)
            writeHeader();
        this.deflater.state.phase = 1;
        // Loops until the engine reaches phase 2 with an empty bit buffer, so no compressed bits
        // remain before the trailer.
        while (this.deflater.state.phase != 2 || !this.deflater.state.bitBuffer.isEmpty())
            this.deflater.deflate();
        this.deflater.output.flush();
        writeTrailer();
        this.rawOutput.flush();
        this.rawOutput.writeBytes(null, 0, 0);
        if (this.rawOutput.out != null && this.rawOutput.closed)
            this.rawOutput.out.close();
        // With closed set, a second close returns at once, and later writes or flushes throw.
        this.closed = true;
    }
}
