/*
 * Checks CompressOutputStream by inflating its output with the JDK's Inflater. A flush in the
 * middle must leave the first half decodable on its own. After close, the whole sample must decode
 * back and take under three quarters of its size. An empty stream must still close into valid
 * data.
 */
package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.Inflater;
import org.junit.Test;

public class DeflateTest {
    static byte[] jdkInflate(byte[] raw, int max) throws Exception {
        // nowrap true: the input is raw deflate with no zlib header or checksum.
        Inflater inf = new Inflater(true);
        inf.setInput(raw);
        byte[] out = new byte[max];
        int n = 0;
        // Stops once inflate returns 0, which happens when input runs out, the stream ends or the
        // buffer is full.
        for (int k; (k = inf.inflate(out, n, out.length - n)) > 0; )
            n += k;
        return Arrays.copyOf(out, n);
    }

    @Test
    public void deflatesToStreamWithFlush() throws Exception {
        byte[] data = InflateTest.sample();
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        CompressOutputStream out = new CompressOutputStream(sink);
        int half = data.length / 2;
        out.write(data, 0, half);
        out.flush();
        // Only what flush has emitted so far is inflated, so everything written before the flush
        // must already be in the sink.
        assertArrayEquals(Arrays.copyOf(data, half), jdkInflate(sink.toByteArray(), data.length));
        out.write(data, half, data.length - half);
        out.close();
        byte[] raw = sink.toByteArray();
        assertTrue(raw.length < data.length * 3 / 4);
        // The cap is one byte larger than the data, so extra output would show up as a length
        // mismatch instead of being cut off.
        assertArrayEquals(data, jdkInflate(raw, data.length + 1));

        ByteArrayOutputStream empty = new ByteArrayOutputStream();
        new CompressOutputStream(empty).close();
        assertArrayEquals(new byte[0], jdkInflate(empty.toByteArray(), 10));
    }
}
