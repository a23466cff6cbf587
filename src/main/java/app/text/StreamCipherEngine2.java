/*
 * Runs the whole input through the library's deflate or inflate classes in one call and appends
 * the result to output.
 */
package app.text;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Compresses input into raw deflate data (encode) or inflates it back (decode), through the
 * library's CompressOutputStream and ReadBuffer; output holds the result.
 */
public class StreamCipherEngine2 {
    public static final int FORMAT_RAW = 0;
    public int format = FORMAT_RAW;
    public byte[] input = new byte[0];
    public boolean busy;
    public DataSource output = new DataSource();

    public StreamCipherEngine2(Object listener, Object lock) {
    }

    public void encode(boolean finish) {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        try {
            // A fresh compressor on each call, so no compression state is carried from one encode
            // to the next.
            CompressOutputStream deflater = new CompressOutputStream(sink);
            deflater.write(input, 0, input.length);
            // finish closes the stream to end it; otherwise flush emits what is pending and leaves
            // the stream open-ended.
            if (finish)
                deflater.close();
            else
                deflater.flush();
        } catch (IOException e) {
            // An IOException becomes CipherException 104.
            throw new CipherException(104, CipherException.messageOf(e));
        }
        output.append(sink.toByteArray());
    }

    public void decode() {
        ReadBuffer inflater = new ReadBuffer();
        inflater.setInput(input, 0, input.length);
        byte[] chunk = new byte[8192];
        while (!inflater.isFinished()) {
            int n = inflater.inflate(chunk, 0, chunk.length);
            // Zero bytes out while the inflater is not finished means the input ran out
            // mid-stream; this is reported as 102 instead of looping forever.
            if (n == 0 && !inflater.isFinished())
                throw new CipherException(102, "truncated deflate data");
            // Each pass appends the n bytes just inflated into chunk.
            output.appendPrefix(chunk, n);
        }
    }
}
