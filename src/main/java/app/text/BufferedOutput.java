/*
 * Collects single bytes in a 1000-byte buffer and passes byte ranges straight to the wrapped
 * stream, writing out any buffered bytes first so output keeps call order. With a null stream,
 * bytes still fill the buffer and are then dropped.
 */
package app.text;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class BufferedOutput {
    public byte[] buffer = new byte[1000];

    public OutputStream out = null;

    public int bufferLength = 0;

    public boolean closed = false;

    public BufferedOutput(OutputStream out) {
        super();
        new Vector();
        new Vector();
        this.buffer = new byte[1000];
        this.bufferLength = 0;
        this.closed = false;
        this.out = out;
    }

    public void flush() throws IOException {
        // A zero length writes only the pending bytes, so the null array is never read.
        writeBytes(null, 0, 0);
        if (this.out != null) {
            this.out.flush();
        }
    }

    /**
     * A full buffer is written whole before the new byte is stored, so the 1001st byte triggers
     * one write of 1000 bytes.
     */
    public void writeByte(int b) throws IOException {
        if (this.bufferLength == this.buffer.length) {
            if (this.out != null) {
                this.out.write(this.buffer, 0, this.buffer.length);
            }
            this.bufferLength = 0;
        }
        byte[] bArr = this.buffer;
        int i = this.bufferLength;
        this.bufferLength = i + 1;
        bArr[i] = (byte) b;
    }

    /**
     * The given range is not copied into the buffer; pending bytes are written first, then the
     * range in one write.
     */
    public void writeBytes(byte[] buffer, int offset, int len) throws IOException {
        if (this.bufferLength != 0) {
            if (this.out != null) {
                this.out.write(this.buffer, 0, this.bufferLength);
            }
            this.bufferLength = 0;
        }
        if (len != 0 && this.out != null) {
            this.out.write(buffer, offset, len);
        }
    }
}
