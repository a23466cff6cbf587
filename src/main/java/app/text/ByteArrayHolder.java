/*
 * Holds five byte arrays in fixed slots. Each slot's meaning is fixed by its position, in the
 * order the class comment gives.
 */
package app.text;

/**
 * DSA key values as big-endian magnitudes: p, q, g, the public y and the private x.
 */
public class ByteArrayHolder {
    public byte[] primaryBytes;
    public byte[] secondaryBytes;
    public byte[] thirdBytes;
    public byte[] fourthBytes;
    public byte[] fifthBytes;
}
