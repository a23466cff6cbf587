/*
 * Collects written bytes and turns them into Base64 or back in one finish call.
 */
package app.text;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Base64 over written bytes: mode 1 encodes, any other mode decodes; finish puts the result in
 * buffer and fails with code 2 when it would be longer than limit.
 */
public class ZipBuffer {
    public int mode;
    public int limit;
    public byte[] buffer = new byte[0];
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();

    public ZipBuffer(Object source, Object lock) {
    }

    public void write(byte[] data, int offset, int length) {
        input.write(data, offset, length);
    }

    public void finish(int flags) {
        byte[] data = input.toByteArray();
        // Clearing here means each finish sees only the bytes written since the previous one, even
        // when the limit check then throws.
        input.reset();
        // The MIME decoder skips characters outside the Base64 alphabet, such as line breaks.
        byte[] out = mode == 1 ? Base64.getEncoder().encode(data) : Base64.getMimeDecoder().decode(data);
        // A limit of 0 or below turns the check off. With limit 4 in mode 1, "abc" encodes to 4
        // bytes and passes, while "abcd" gives 8 and throws.
        if (limit > 0 && out.length > limit)
            throw new LibraryException(2, "Output longer than " + limit + " bytes");
        // buffer is replaced only after the check, so a failed finish leaves the previous result
        // in place.
        buffer = out;
    }
}
